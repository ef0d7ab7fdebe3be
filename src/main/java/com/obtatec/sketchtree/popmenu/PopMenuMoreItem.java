/*
 * A menu entry: PopMenuMore shows text, and id travels with the item to the listener.
 */
package com.obtatec.sketchtree.popmenu;

public class PopMenuMoreItem {
    public int id;
    public String text;

    public PopMenuMoreItem(int id, String text) {
        this.id = id;
        this.text = text;
    }
}
