/*
 * Shows the home, back and recent slots with their custom icons and starts the flow that replaces
 * one of them. A slot tap records the slot in NavSlotFlags and opens the image picker, asking for
 * camera permission first when needed. The picked URI is stored under "imgSellectUri" (after
 * storage permission if required) and CropMainActivity opens to crop it. onResume reloads all
 * three icons from the paths the crop screen saves, and the start button shows an ad, then applies
 * the custom style only for the pro version.
 */
package com.selsalor.tools.s8navigation.ProFeature;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.selsalor.tools.s8navigation.R;
import com.selsalor.tools.s8navigation.activity.StyleSelectActivity;
import com.selsalor.tools.s8navigation.util.NavigationUtils;
import com.selsalor.tools.s8navigation.util.PrefUtils;
import com.theartofdev.edmodo.cropper.CropImage;

public class StyleItemFragment extends Fragment {
    /**
     * Set to the host activity in onCreateView and used by every handler and by onResume.
     */
    public Context context;
    ImageView recentIcon;
    ImageView homeIcon;
    ImageView backIcon;
    RelativeLayout recentLayout;
    RelativeLayout homeLayout;
    RelativeLayout backLayout;
    private TextView startButton;
    /**
     * Holds the picked URI while the storage permission request (code 201) is pending.
     */
    private Uri selectedUri;

    /**
     * Started with startActivity, not for a result, so no answer returns here; the new icon is
     * picked up by onResume instead.
     */
    private void openCropActivity() {
        Intent intent = new Intent(this.context, CropMainActivity.class);
        intent.addFlags(536903680);
        this.context.startActivity(intent);
    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.style_list_item_3, container, false);

        this.context = getActivity();
        this.homeIcon = (ImageView) view.findViewById(R.id.homeIcon);
        this.backIcon = (ImageView) view.findViewById(R.id.backIcon);
        this.recentIcon = (ImageView) view.findViewById(R.id.recentIcon);
        this.startButton = (TextView) view.findViewById(R.id.btn_welcome_start);
        this.homeLayout = (RelativeLayout) view.findViewById(R.id.home);
        this.backLayout = (RelativeLayout) view.findViewById(R.id.back);
        this.recentLayout = (RelativeLayout) view.findViewById(R.id.recent);

        // Each slot sets its flag before the pick starts, so CropFragment later knows which key
        // and file prefix to use.
        this.homeLayout.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                NavSlotFlags.selectHome();
                StyleItemFragment.this.requestImagePick();
            }
        });
        this.backLayout.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                NavSlotFlags.selectBack();
                StyleItemFragment.this.requestImagePick();
            }
        });
        this.recentLayout.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                NavSlotFlags.selectRecent();
                StyleItemFragment.this.requestImagePick();
            }
        });
        this.startButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                ((StyleSelectActivity) StyleItemFragment.this.getActivity()).adManager.showAd(true);
                if (PrefUtils.isProVersion(StyleItemFragment.this.context)) {
                    // The style value is saved before broadcastSettings runs, so anything that
                    // broadcast triggers reads the new value.
                    NavigationUtils.savePrefInt(StyleItemFragment.this.context, "style", 888);
                    NavigationUtils.broadcastSettings(StyleItemFragment.this.context);
                    return;
                }
                Toast.makeText(StyleItemFragment.this.context, StyleItemFragment.this.getString(R.string.update_pro), Toast.LENGTH_SHORT).show();
            }
        });
        return view;
    }

    @Override
    @SuppressLint("NewApi")
    public final void onActivityResult(int requestCode, int resultCode, Intent result) {
        super.onActivityResult(requestCode, resultCode, result);
        // Only a successful result for request 200 is handled; a cancelled pick does nothing.
        if (requestCode == 200 && resultCode == Activity.RESULT_OK) {
            Uri imageUri = CropImage.getPickImageResultUri(this.context, result);
            // If no read permission is needed, the URI is stored and cropping starts at once.
            // Otherwise it is kept in selectedUri and handled after the 201 permission result.
            if (!CropImage.isReadExternalStoragePermissionsRequired(this.context, imageUri)) {
                PrefUtils.setPrefString(this.context, "imgSellectUri", imageUri.toString());
                openCropActivity();
                return;
            }
            this.selectedUri = imageUri;
            requestPermissions(new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, 201);
        }
    }

    @Override
    public final void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Handles the camera permission asked for in requestImagePick; on success the pick starts
        // again through the same library call.
        if (requestCode == 2011) {
            // An empty grantResults, as after an interrupted request, counts as denied.
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                CropImage.startPickImageActivity(getActivity(), this);
            } else {
                Toast.makeText(this.context, "Cancelling, required permissions are not granted", Toast.LENGTH_LONG).show();
            }
        }
        // Storage permission path: a missing URI, empty results or a denial all cancel with the
        // same toast, and nothing is stored.
        if (requestCode == 201) {
            if (this.selectedUri == null || grantResults.length <= 0 || grantResults[0] != PackageManager.PERMISSION_GRANTED) {
                Toast.makeText(this.context, "Cancelling, required permissions are not granted", Toast.LENGTH_LONG).show();
                return;
            }
            PrefUtils.setPrefString(this.context, "imgSellectUri", this.selectedUri.toString());
            openCropActivity();
        }
    }

    /**
     * Picks right away unless the library reports that camera permission must be asked for
     * explicitly.
     */
    public final void requestImagePick() {
        if (!CropImage.isExplicitCameraPermissionRequired(this.context)) {
            CropImage.startPickImageActivity(getActivity(), this);
        } else {
            // 2011 pairs with the handler in onRequestPermissionsResult, which starts the pick once the camera
            // permission is granted.
            requestPermissions(new String[]{Manifest.permission.CAMERA}, 2011);
        }
    }

    /**
     * Runs on every resume, including the return after CropFragment saves a path and finishes, so
     * a newly cropped icon shows without extra signalling.
     */
    @Override
    public final void onResume() {
        super.onResume();
        String homeIconUri = PrefUtils.getPrefString(this.context, "imgCustomUriHome", "");
        Glide.with(this.context).load(homeIconUri).a().into(this.homeIcon);
        String recentIconUri = PrefUtils.getPrefString(this.context, "imgCustomUriRecent", "");
        Glide.with(this.context).load(recentIconUri).a().into(this.recentIcon);
        String backIconUri = PrefUtils.getPrefString(this.context, "imgCustomUriBack", "");
        Glide.with(this.context).load(backIconUri).a().into(this.backIcon);
    }
}
