/*
 * Callback that delivers one selected title as a string.
 */
package velriro.com.clh_hypostatic_store.callback;

/**
 * Title选择监听器
 */
public interface OnTitleSelectedListener
{
    void onTitleSelected(String result);
}
