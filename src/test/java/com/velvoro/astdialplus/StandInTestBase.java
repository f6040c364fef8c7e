package com.velvoro.astdialplus;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.velvoro.astdialplus.activities.CampaignSelection;
import com.velvoro.astdialplus.activities.LoginActivity;
import com.velvoro.astdialplus.common.AppPreference;
import com.velvoro.astdialplus.common.Common;
import com.velvoro.astdialplus.data.Dispo;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.lang.reflect.Field;
import java.util.List;

import stubs.DialServer;
import stubs.FtpStandIn;

/**
 * Runs each test against the server stand-in on this machine, with the app's tasks run in line,
 * and drives the app from its launcher as an agent would.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class StandInTestBase {

    @Before
    public void startStandIn() throws Exception {
        // AsyncTasks run on the calling thread, so each click has its server reply handled before
        // performClick returns.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        // The app keeps its state in statics, which outlive a test in the shared sandbox.
        setStatic(AppPreference.class, "ourInstance", null);
        // The parallel campaign lists are cleared together so their indexes stay in step.
        for (List<?> list : new List<?>[]{Common.campaigns, Common.campaignAutodial, Common.campaignIncomingRecording,
                Common.campaignOutgoingRecording, Common.campaignMaskNumber, Common.cdispo, Common.ncdispo}) {
            list.clear();
        }
        // Port 443 is the HTTPS default, the port the app reaches when login types localhost.
        DialServer.start(443);
    }

    @After
    public void stopStandIn() {
        DialServer.stop();
        FtpStandIn.stop();
    }

    /** Gives the first connected disposition six sub dispositions, one more than a screen shows. */
    protected static void sixSubDispositions() {
        for (int code = 13; code <= 16; code++) {
            Common.cdispo.get(0).insertSubDispo(new Dispo(code, "Paid " + code, 1, 0));
        }
    }

    /** Checks the second choice, switches to not connected and saves the first not-connected one. */
    protected static void checkThenSaveNotConnected(Activity dispo) throws Exception {
        dispo.findViewById(R.id.rbDispo2).performClick();
        dispo.findViewById(R.id.ncbutton).performClick();
        // -1 is RadioGroup's id for no choice. Switching to not connected must clear the checked
        // connected choice.
        assertEquals(-1, ((RadioGroup) dispo.findViewById(R.id.radioGroup1)).getCheckedRadioButtonId());
        dispo.findViewById(R.id.savebutton).performClick();
        assertEquals("3", DialServer.uploadedLeads.get(0).getString("status"));
    }

    protected static void setStatic(Class<?> cls, String name, Object value) throws Exception {
        Field field = cls.getDeclaredField(name);
        // The fields set here are private statics, hence the access override and the null
        // receiver.
        field.setAccessible(true);
        field.set(null, value);
    }

    /** Logs in from the launcher and returns the campaign screen it opens. */
    protected CampaignSelection login(String user) {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) login.findViewById(R.id.vuser)).setText(user);
        ((EditText) login.findViewById(R.id.vorgname)).setText("demo");
        ((EditText) login.findViewById(R.id.vorgip)).setText("localhost");
        login.findViewById(R.id.blogin).performClick();
        return next(CampaignSelection.class);
    }

    /** Logs in as agent1, picks the campaign and returns the screen it opens. */
    protected <T extends Activity> T openCampaign(String campaign, Class<T> screen) {
        return choose(login("agent1"), campaign, screen);
    }

    protected <T extends Activity> T choose(CampaignSelection selection, String campaign, Class<T> screen) {
        RadioGroup group = selection.findViewById(R.id.rgCampaign);
        // No match leaves nothing checked. The loop does not stop at a match, so the last matching
        // button wins.
        for (int i = 0; i < group.getChildCount(); i++) {
            RadioButton button = (RadioButton) group.getChildAt(i);
            if (button.getText().toString().equals(campaign)) {
                button.setChecked(true);
            }
        }
        selection.findViewById(R.id.button).performClick();
        return next(screen);
    }

    protected static String text(Activity activity, int id) {
        return text(activity.getWindow().getDecorView(), id);
    }

    protected static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /** Hands the caller the result of the screen it started for one, once that screen is done. */
    protected static void returnTo(Activity caller, Activity done) {
        // The finished screen's own intent identifies the request it answers. The result data is
        // null, only RESULT_OK.
        shadowOf(caller).receiveResult(done.getIntent(), Activity.RESULT_OK, null);
    }

    /** Builds the activity the app started last, after checking it is the expected one. */
    protected <T extends Activity> T next(Class<T> screen) {
        // Each call takes one intent off the queue. If nothing was started it returns null, and
        // the next line fails.
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        // The activity is built from the app's own intent, so the extras it was sent reach it.
        return Robolectric.buildActivity(screen, intent).setup().get();
    }
}
