/*
 * Holds a titled group of attachment items in two lists and renders them into views: first-list
 * items go into an outer container and second-list items into an inner container. Photo and audio
 * items in the second list are found by a per-type number (a sequence for photos, an index for
 * audio), so callers can check for, fetch or drop one. Rendering picks an item's kind from its
 * getValue() string, so the cast that follows relies on that string matching the item's real
 * class, and an item whose value is neither "audio" nor "photo" is skipped.
 */
package com.galtevex.weyiandroid.libs;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import com.galtevex.weyiandroid.utils.AudioChatFile;
import com.galtevex.weyiandroid.utils.ChatPhotoItem;
import com.galtevex.weyiandroid.utils.ValueHolder;

import java.util.ArrayList;
import java.util.Iterator;

public class AttachmentHolder {

    public String label;
    public Bitmap thumbnail;
    public Bitmap preview;
    public TextBlock owner;
    public ViewGroup.LayoutParams layoutParams;
    public ViewGroup.LayoutParams thumbnailParams;
    public String title;
    public String description;

    /**
     * Raw lists of ValueHolder items; entries are cast back to ValueHolder on every read, so
     * anything else stored here fails in the lookup and render methods.
     */
    public ArrayList firstItems;
    public ArrayList secondItems;

    /**
     * Starts with an empty description, no layout params and two empty lists; the bitmaps, owner
     * and label stay null until set.
     */
    public AttachmentHolder(String title){
        this.title = title;
        this.description = "";
        this.layoutParams = null;

        firstItems = new ArrayList();
        secondItems = new ArrayList();
    }

    public void addFirstItem(ValueHolder holder){
        firstItems.add(holder);
    }

    /**
     * Counts only the first list; items added with addSecondItem are not included.
     */
    public int itemCount(){
        return firstItems.size();
    }

    /**
     * Matches on exact class through getClass() equality, so subclasses of ChatPhotoItem or
     * AudioChatFile never match; photos compare their sequence and audio items their index, and an
     * empty list gives false.
     */
    public boolean hasItem(int index, boolean isPhoto){
        Iterator iterator = secondItems.iterator();

        if(isPhoto) {
            while (iterator.hasNext()) {
                ValueHolder curr = (ValueHolder) iterator.next();
                if (curr.getClass() == ChatPhotoItem.class && ((ChatPhotoItem) curr).sequence == index) {
                    return true;
                }
            }
        }
        else{
            while (iterator.hasNext()) {
                ValueHolder curr = (ValueHolder) iterator.next();
                if (curr.getClass() == AudioChatFile.class && ((AudioChatFile) curr).index == index) {
                    return true;
                }
            }
        }

        return false;
    }

    /**
     * Drops only the first match, so later duplicates with the same number stay. The loop is left
     * right after removing through the list, so the iterator is never advanced past the change,
     * which would otherwise throw ConcurrentModificationException.
     */
    public void removeItem(int index, boolean isPhoto){
        Iterator iterator = secondItems.iterator();

        if(isPhoto) {
            while (iterator.hasNext()) {
                ValueHolder curr = (ValueHolder) iterator.next();
                if (curr.getClass() == ChatPhotoItem.class && ((ChatPhotoItem) curr).sequence == index) {
                    secondItems.remove(curr);
                    return;
                }
            }
        }
        else{
                while (iterator.hasNext()) {
                    ValueHolder curr = (ValueHolder) iterator.next();
                    if (curr.getClass() == AudioChatFile.class && ((AudioChatFile) curr).index == index) {
                        secondItems.remove(curr);
                        break;
                    }
                }
        }
    }

    /**
     * Returns the first match or null. A matching audio item is removed from the list as it is
     * returned, while a matching photo item stays in the list.
     */
    public ValueHolder takeItem(int index, boolean isPhoto){

        Iterator iterator = secondItems.iterator();

        if(isPhoto) {
            while (iterator.hasNext()) {
                ValueHolder curr = (ValueHolder) iterator.next();
                if (curr.getClass() == ChatPhotoItem.class && ((ChatPhotoItem) curr).sequence == index) {
                    return curr;
                }
            }
        }
        else{
            while (iterator.hasNext()) {
                ValueHolder curr = (ValueHolder) iterator.next();
                if (curr.getClass() == AudioChatFile.class && ((AudioChatFile) curr).index == index) {
                    secondItems.remove(curr);
                    return  curr;
                }
            }
        }

        return null;
    }

    public void addSecondItem(ValueHolder holder){
        secondItems.add(holder);
    }

    /**
     * Renders every first-list item into outerContainer, then every second-list item into
     * innerContainer, each in list order.
     */
    public void renderItems(ViewGroup outerContainer, ViewGroup innerContainer, Context context){
        LayoutInflater wl;
        for(int i = 0; i < firstItems.size(); i++){
            ValueHolder holder = (ValueHolder)firstItems.get(i);
            wl = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // "audio" renders the holder as an AudioChatFile and "photo" adds it as a
            // ChatPhotoItem; a null getValue() throws here.
            if(holder.getValue().equals("audio"))
                ((AudioChatFile)holder).render(outerContainer, context);
            if(holder.getValue().equals("photo"))
                ((ChatPhotoItem)holder).addToView(outerContainer, context);
        }

        for(int i = 0; i < secondItems.size(); i++){
            ValueHolder holder = (ValueHolder)secondItems.get(i);
            wl = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            if(holder.getValue().equals("audio"))
                ((AudioChatFile)holder).render(innerContainer, context);
            if(holder.getValue().equals("photo"))
                ((ChatPhotoItem)holder).addToView(innerContainer, context);
        }

    }
}
