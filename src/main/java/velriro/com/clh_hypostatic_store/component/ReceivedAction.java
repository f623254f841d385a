package velriro.com.clh_hypostatic_store.component;

/** A handler for a server-pushed action, keyed by name in ReceivedActionManager. */
public interface ReceivedAction
{
}
