/*
 * Result callback where subclasses must implement onFinished, while onError and onCancel default
 * to doing nothing.
 */
package velriro.com.clh_hypostatic_store.callback;

public abstract class RespCallback
{
    public abstract void onFinished(Object resp);

    public void onError()
    {
    }

    public void onCancel()
    {
    }
}
