/*
 * Only the length and order of the array matter to code that indexes it: with four entries, a
 * random pick lands on index 0 to 3.
 */
package org.garvivo.android.flowerykisswallpaper;

/**
 * The icons of the gacha and task-kill result dialogs; one is picked at random for each result.
 */
public class ResultMessages {
    public static final int[] messageIds = {
            R.drawable.img_message_01,
            R.drawable.img_message_02,
            R.drawable.img_message_03,
            R.drawable.img_message_04,
    };
}
