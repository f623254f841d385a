/*
 * Callback pair, each given an item and its list position, for count decreases and increases.
 */
package velriro.com.clh_hypostatic_store.callback;

public interface CountChangedListener
{
    void onCountMinus(Object item, int position);

    void onCountPlus(Object item, int position);
}
