package com.valsalor.videoplayer;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import java.util.Timer;
import java.util.TimerTask;

/**
 * On a granted storage permission this screen opens the main activity after one second; on denial
 * it closes.
 */
public class VMX_Splash extends AppCompatActivity
{

    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        // The result for request 44 is forwarded to the caller.
        if (requestCode == 44 && resultCode == RESULT_OK) {
            this.setResult(RESULT_OK, intent);
            this.finish();
        }
    }

    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        this.setContentView(R.layout.activity_splash);
        Toolbar toolbar = this.findViewById(R.id.toolbar);
        this.setSupportActionBar(toolbar);
        // The answer comes back to onRequestPermissionsResult under request 12.
        Permissions.requestPermissions(this, 12, Manifest.permission.READ_EXTERNAL_STORAGE);
    }

    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (requestCode == 12) {
            // An empty array counts as denial.
            boolean granted = grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED;
            if (granted) {
                // Finishes before starting the main activity, so back from there will not return
                // here. The timer ends its thread after this one task.
                Timer timer = new Timer();
                timer.schedule(new TimerTask(){
                    @Override
                    public void run() {
                        timer.cancel();
                        VMX_Splash.this.finish();
                        VMX_Splash.this.startActivity(new Intent(VMX_Splash.this, VMX_MainActivity.class));
                    }
                }, 1000L);
            } else {
                Toast.makeText(this, this.getString(R.string.storage_permission_denied), Toast.LENGTH_LONG).show();
                this.finish();
            }
        } else {
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }
}
