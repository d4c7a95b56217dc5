/*
 * Turns the stored score entries into Song rows for the swipeable list. setItems replaces the
 * entries and refreshes the views, and getSongs maps the entries afresh on each call.
 */
package myscore;

import java.util.ArrayList;

import app.account.Song;
import app.account.SwipeSongListFragment;
import app.goods.Entry;

/**
 * The downloaded scores list; covers come from ScoreCache through "png://" urls.
 */
public class DownloadedScoreFragment extends SwipeSongListFragment {
    public ArrayList<Entry> entries = new ArrayList<>();

    public void setItems(ArrayList<Entry> entries) {
        this.entries = entries;
        refreshViews();
    }

    @Override
    public ArrayList<Song> getSongs() {
        ArrayList<Song> songs = new ArrayList<>();
        for (Entry entry : entries) {
            songs.add(new Song(entry.name, entry.author, "png://" + entry.key, "", entry.price));
        }
        return songs;
    }
}
