/*
 * Lets the user choose between two positions, stored as 0 or 1 under the "position" preference,
 * through two clickable rows whose checkboxes are kept mutually exclusive by hand. Each click
 * saves the choice and opens a dialog pointing to the system accessibility settings, unless the
 * user has opted out through the guide preference. The dialog's own checkbox writes that opt-out
 * flag. Its positive button opens the settings screen and then, after a short delay, one of two
 * helper activities, depending on whether the navigation service is running.
 */
package com.selsalor.tools.s8navigation.fragment;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.AppCompatCheckBox;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.RelativeLayout;

import com.selsalor.tools.s8navigation.R;
import com.selsalor.tools.s8navigation.activity.AccessActivityEnable;
import com.selsalor.tools.s8navigation.activity.AccessActivityMakeChange;
import com.selsalor.tools.s8navigation.util.NavigationUtils;

public class StyleOptionsFragment extends Fragment {

    private RelativeLayout layoutOne, layoutTwo;
    Context context;
    AppCompatCheckBox checkBoxOne, checkBoxTwo;
    private AppCompatCheckBox dialogCheckBox;

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(
                R.layout.style_fragment2, container, false);

        context = getActivity();
        checkBoxOne = (AppCompatCheckBox) rootView.findViewById(R.id.radio1);
        checkBoxTwo = (AppCompatCheckBox) rootView.findViewById(R.id.radio2);
        layoutOne = (RelativeLayout) rootView.findViewById(R.id.click1);
        layoutTwo = (RelativeLayout) rootView.findViewById(R.id.click2);
        // Any stored value other than 0 checks the second box, so the two checkboxes always start
        // with exactly one checked.
        int position = NavigationUtils.getPosition(context);
        if (position == 0) {
            checkBoxOne.setChecked(true);
            checkBoxTwo.setChecked(false);
        } else {
            checkBoxTwo.setChecked(true);
            checkBoxOne.setChecked(false);
        }

        layoutOne.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NavigationUtils.savePrefInt(context, "position", 0);
                checkBoxOne.setChecked(true);
                checkBoxTwo.setChecked(false);
                // The guide preference defaults to 0, so the dialog appears on every click until
                // the dialog checkbox has stored 1.
                if (NavigationUtils.getPrefInt(context, NavigationUtils.positionGuideKey, 0) == 0) {
                    showAccessibilityDialog(getActivity());
                }
            }
        });
        layoutTwo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NavigationUtils.savePrefInt(context, "position", 1);
                checkBoxTwo.setChecked(true);
                checkBoxOne.setChecked(false);
                if (NavigationUtils.getPrefInt(context, NavigationUtils.positionGuideKey, 0) == 0) {
                    showAccessibilityDialog(getActivity());
                }
            }
        });

        return rootView;
    }


    /**
     * Builds the guide dialog around a custom checkbox view. The buttons get null listeners here
     * and their real handlers only in onShow, because AlertDialog creates its buttons when shown
     * and getButton returns null before that. Handlers set this way also replace the default
     * auto-dismiss, so each one calls dismiss itself.
     */
    public final void showAccessibilityDialog(Context context) {
        final AlertDialog.Builder builder = new AlertDialog.Builder(context, R.style.DialogStyle);
        builder.setTitle(getString(R.string.guild_infor_title));
        builder.setMessage(getString(R.string.guild_infor_content));
        builder.setCancelable(true);
        builder.setNegativeButton(getString(R.string.dialog_internet_connect_exit_button), null);
        builder.setPositiveButton(getString(R.string.go_to_setting), null);
        LayoutInflater inflater = getActivity().getLayoutInflater();
        final View view = inflater.inflate(R.layout.custom_checkbox, null);
        builder.setView(view);
        // The field is overwritten each time a dialog is built, so it always refers to the newest
        // dialog's checkbox.
        dialogCheckBox = (AppCompatCheckBox) view.findViewById(R.id.cb1);
        final AlertDialog dialog = builder.create();
        dialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(final DialogInterface di) {
                Button negativeButton = dialog.getButton(AlertDialog.BUTTON_NEGATIVE);
                Button positiveButton = dialog.getButton(AlertDialog.BUTTON_POSITIVE);
                negativeButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        di.dismiss();
                    }
                });
                positiveButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // The settings screen is started first, and the helper activity is posted
                        // to the decor view 200 ms later so it is launched after the settings
                        // screen.
                        StyleOptionsFragment.this.startActivity(new Intent(Settings.ACTION_ACCESSIBILITY_SETTINGS));
                        if (!NavigationUtils.isNaviServiceRunning(getActivity())) {
                            getActivity().getWindow().getDecorView().postDelayed(new EnableAccessRunnable(), 200);
                        } else
                            getActivity().getWindow().getDecorView().postDelayed(new MakeChangeAccessRunnable(), 200);
                        di.dismiss();
                    }
                });
                // Checking stores 1, which suppresses the dialog on later clicks. Unchecking again
                // before leaving restores 0.
                dialogCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                        if (isChecked)
                            NavigationUtils.savePrefInt(context, NavigationUtils.positionGuideKey, 1);
                        else NavigationUtils.savePrefInt(context, NavigationUtils.positionGuideKey, 0);
                    }
                });
            }
        });

        dialog.show();

    }


    /**
     * Runs after the dialog's delay and reads the fragment's host at that time. The two runnables
     * differ only in the activity they start.
     */
    final class EnableAccessRunnable implements Runnable {
        public void run() {
            StyleOptionsFragment.this.startActivity(new Intent(getActivity(), AccessActivityEnable.class));
        }
    }

    final class MakeChangeAccessRunnable implements Runnable {
        public void run() {
            StyleOptionsFragment.this.startActivity(new Intent(getActivity(), AccessActivityMakeChange.class));
        }
    }

}
