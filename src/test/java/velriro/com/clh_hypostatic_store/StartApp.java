/*
 * Prints the visible text of one screen as indented lines. With no user property it launches the
 * app's first screen. With user and password properties it logs in, prints the login screen, then
 * builds the screen that the login started and prints that. The print overload walks the decor
 * view depth first, skips whatever is not visible, and writes one line for each TextView that
 * shows text or a hint.
 */
package velriro.com.clh_hypostatic_store;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;

import velriro.com.clh_hypostatic_store.activity.NameLoginActivity;

/**
 * The start example: `mvn -q test -Dtest=StartApp [-Duser=... -Dpassword=...]` starts the stand-in
 * server and the launcher, and prints what the screens show.
 */
public class StartApp extends Host
{
    @Test
    public void start() throws Exception
    {
        String user = System.getProperty("user");
        Activity screen;
        if (user == null)
        {
            screen = launch();
        } else
        {
            NameLoginActivity login = login(user, System.getProperty("password", ""));
            print(login);
            Intent intent = shadowOf(login).getNextStartedActivity();
            // The next screen is built from the class named in the started intent and is given
            // that intent, so it receives the extras the login passed.
            screen = Robolectric.buildActivity(Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent).setup().get();
            settle(3000);
        }
        print(screen);
    }

    private static void print(Activity screen)
    {
        System.out.println("== " + screen.getClass().getSimpleName() + " (" + screen.getTitle() + ")");
        print(screen.getWindow().getDecorView(), "  ");
    }

    private static void print(View view, String indent)
    {
        // A GONE or INVISIBLE view hides its whole subtree from the output.
        if (view.getVisibility() != View.VISIBLE)
        {
            return;
        }
        if (view instanceof TextView)
        {
            TextView text = (TextView) view;
            // Only ids whose top byte is 0x7f, the app package's own resources, get an entry name;
            // any other id prints as blank.
            String id = view.getId() > 0 && view.getId() >>> 24 == 0x7f ? view.getResources().getResourceEntryName(view.getId()) : "";
            // Text is shown when present; when it is empty the hint is printed in parentheses; a
            // view with neither is left out.
            CharSequence shown = text.getText().length() > 0 ? text.getText() : text.getHint() == null ? "" : "(" + text.getHint() + ")";
            if (shown.length() > 0)
            {
                System.out.println(indent + view.getClass().getSimpleName() + " " + id + ": " + shown);
            }
        } else if (view instanceof ViewGroup)
        {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++)
            {
                print(group.getChildAt(i), indent);
            }
        }
    }
}
