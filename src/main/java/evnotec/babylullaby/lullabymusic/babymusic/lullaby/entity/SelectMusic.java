/*
 * Pairs a display name with an integer index in a plain mutable holder.
 */
package evnotec.babylullaby.lullabymusic.babymusic.lullaby.entity;

public class SelectMusic {
    public String name;
    public int index;
    
    public SelectMusic(String name, int index) {
        this.name = name;
        this.index = index;
    }
}
