package velriro.com.clh_hypostatic_store.tool;

/**
 * Intent extra keys; each key's value is its own name.
 */
public class Constant
{
    /** Int extra of MainSlidingActivity: the tab to show (1 home, 2 transactions, 3 discover, 4 person centre). */
    public static final String MainJump = "MainJump";
}
