/*
 * Shows goods through the inherited song-list screen by turning each GoodsItem into a Song
 * whenever the parent asks for its songs.
 */
package app.goods;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;

import app.account.Song;
import app.account.SongListFragment;

public class GoodsListFragment extends SongListFragment {
    public ArrayList<GoodsItem> goods = new ArrayList<>();

    /**
     * Replaces the backing list and then calls refreshViews, so the screen shows the new goods.
     */
    public void setGoods(ArrayList<GoodsItem> goods) {
        this.goods = goods;
        refreshViews();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public ArrayList<Song> getSongs() {
        ArrayList<Song> songs = new ArrayList<>();
        int size = goods.size();
        for (int i = 0; i < size; ++i) {
            GoodsItem item = goods.get(i);
            // Passes an empty string as the fourth Song argument and carries the price over
            // unchanged.
            songs.add(new Song(item.name, item.author, item.coverUrl, "", item.price));
        }
        return songs;
    }
}
