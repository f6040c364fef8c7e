/*
 * THE START of the app on this machine, where Robolectric is its Android host: starts the server
 * and FTP stand-ins, launches the launcher activity, logs in as a user of the data file (agent1,
 * or -Duser=...) and prints what the campaign screen then holds. The README gives the command.
 */
package stubs;

import static org.robolectric.Shadows.shadowOf;

import android.widget.Button;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.velvoro.astdialplus.R;
import com.velvoro.astdialplus.activities.CampaignSelection;
import com.velvoro.astdialplus.activities.LoginActivity;
import com.velvoro.astdialplus.common.Common;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class StartApp {

    @Test
    public void start() throws Exception {
        DialServer.start(443);
        FtpStandIn.start(21);
        try {
            String user = System.getProperty("user", "agent1");
            LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
            ((EditText) login.findViewById(R.id.vuser)).setText(user);
            ((EditText) login.findViewById(R.id.vorgname)).setText(DialServer.data.getString("org"));
            ((EditText) login.findViewById(R.id.vorgip)).setText("localhost");
            login.findViewById(R.id.blogin).performClick();
            CampaignSelection selection = Robolectric.buildActivity(CampaignSelection.class,
                    shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()).setup().get();

            System.out.println("Logged in as " + user + " at https://" + Common.get_API_SRVR_ADDR());
            RadioGroup campaigns = selection.findViewById(R.id.rgCampaign);
            System.out.println("Campaign screen: " + campaigns.getChildCount() + " campaign(s) from the server");
            for (int i = 0; i < campaigns.getChildCount(); i++) {
                System.out.println("  ( ) " + ((RadioButton) campaigns.getChildAt(i)).getText()
                        + "  [mode " + Common.campaignAutodial.get(i) + "]");
            }
            System.out.println("  [" + ((Button) selection.findViewById(R.id.button)).getText() + "]");
            if (ShadowToast.getTextOfLatestToast() != null) {
                System.out.println("Toast: " + ShadowToast.getTextOfLatestToast());
            }
            System.out.println("Events the server holds: " + DialServer.events);
        } finally {
            DialServer.stop();
            FtpStandIn.stop();
        }
    }
}
