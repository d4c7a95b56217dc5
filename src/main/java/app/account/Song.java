package app.account;

/**
 * One row of a song list. A null title marks the trailing about row.
 */
public class Song {
    public String title;
    public String artist;
    public String imageUrl;
    public String album;
    public float progress;

    public Song(String title, String artist, String imageUrl, String album, float progress) {
        this.title = title;
        this.artist = artist;
        this.imageUrl = imageUrl;
        this.album = album;
        this.progress = progress;
    }

    public String getTitle() {
        return title;
    }

    public String getArtist() {
        return artist;
    }

    /** A "png://" url names a cover held by ScoreCache; an empty one keeps the default cover. */
    public String getImageUrl() {
        return imageUrl;
    }

    public String getAlbum() {
        return album;
    }

    public float getProgress() {
        return progress;
    }
}
