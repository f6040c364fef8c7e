/*
 * Last screen after logout. Its single button closes every activity in the task's affinity and
 * then ends the process with System.exit(0).
 */
package com.velvoro.astdialplus.activities;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import androidx.appcompat.app.AppCompatActivity;

import com.velvoro.astdialplus.R;

public class ExitActivity extends AppCompatActivity {
    private View.OnClickListener onExitClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Finishing the affinity first closes this activity and the ones beneath it in the
            // same task before the process is stopped.
            ExitActivity.this.finishAffinity();
            System.exit(0);
        }
    };
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_exit);

        Button b = (Button)findViewById(R.id.button);
        if(b!=null) {
            b.setOnClickListener(onExitClick);
        }
    }
}
