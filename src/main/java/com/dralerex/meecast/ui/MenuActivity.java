/*
 * Shows the settings menu: a logo read from metadata, rows that open the update and about screens,
 * and a row that opens a share chooser. The develop icon and label reflect the develop flag stored
 * in preferences, which onCreate only reads.
 */
package com.dralerex.meecast.ui;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.dralerex.meecast.BaseActivity;
import com.dralerex.meecast.R;
import com.dralerex.meecast.common.AppUtils;

public class MenuActivity extends BaseActivity implements View.OnClickListener {


    private ImageView developIcon;

    private ImageView menuImage;
    private TextView developLabel;

    /**
     * With isToggle false, the stored develop flag is only displayed; with true, it is flipped and
     * saved first, so the icon and label always match the saved value. Selected means develop is
     * on, with the label in blue; otherwise the label is white.
     */
    private void updateDevelopState(boolean isToggle) {
        boolean isDevelop = (boolean) (AppUtils.getPref("develop", false));
        if (isToggle) {
            isDevelop = !isDevelop;
            AppUtils.putPref("develop", isDevelop);
        }
        if (isDevelop) {
            developIcon.setSelected(true);
            developLabel.setTextColor(Color.rgb(0x00, 0x75, 0xCA));
        } else {
            developIcon.setSelected(false);
            developLabel.setTextColor(Color.WHITE);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.update_layout:
                AppUtils.startComponent(this, getPackageName(),
                        UpdateActivity.class.getName());
                break;
            case R.id.about_layout:
                AppUtils.startComponent(this, getPackageName(),
                        AboutActivity.class.getName());
                break;
            case R.id.develop_layout:
                // Sends a fixed plain-text message through the system chooser titled MeeCast.
                Intent shareIntent = new Intent(Intent.ACTION_SEND);
                shareIntent.setType("text/plain");
                shareIntent.putExtra(Intent.EXTRA_TEXT, "this is the MeeCast");
                startActivity(Intent.createChooser(shareIntent, "MeeCast"));
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.menu_activity);

        developIcon = findViewById(R.id.menu_develop_icon);
        developLabel = findViewById(R.id.menu_develop_label);
        menuImage = findViewById(R.id.menu_image);
        // The resource id comes from AppUtils.getMetaDataInt under the key MENU_LOGO.
        menuImage.setImageResource(AppUtils.getMetaDataInt(MenuActivity.this, "MENU_LOGO"));

        findViewById(R.id.update_layout).setOnClickListener(this);
        findViewById(R.id.about_layout).setOnClickListener(this);
        findViewById(R.id.develop_layout).setOnClickListener(this);

        // Draws the develop state only after the views above are bound, because updateDevelopState
        // uses them.
        updateDevelopState(false);
        AppUtils.logRunningTasks(this);
    }


}
