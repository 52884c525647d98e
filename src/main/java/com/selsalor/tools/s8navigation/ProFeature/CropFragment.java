/*
 * Lets the user crop a picked image into a custom navigation-button icon and save it for the slot
 * chosen in NavSlotFlags. onAttach reads the preset and registers with the host CropMainActivity,
 * onCreateView inflates a layout for that preset, and onViewCreated wires the listeners, forces a
 * 1:1 oval crop and loads the image stored under "imgSellectUri". Menu actions crop, rotate or
 * flip, and a finished crop reaches handleCropResult. That method masks the bitmap to an oval,
 * publishes it in CropResultActivity.resultImage, writes it to a private file, stores the file
 * path under the slot's preference key and finishes the activity.
 */
package com.selsalor.tools.s8navigation.ProFeature;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.theartofdev.edmodo.cropper.CropImage;
import com.theartofdev.edmodo.cropper.CropImageView;
import com.selsalor.tools.s8navigation.R;
import com.selsalor.tools.s8navigation.util.PrefUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Implements both CropImageView listeners so load and crop callbacks land here once onViewCreated
 * registers them.
 */
public final class CropFragment extends Fragment implements CropImageView.OnSetImageUriCompleteListener, CropImageView.OnCropImageCompleteListener {
    /**
     * Null until onViewCreated runs; loadImage, applySettings, setupCropper and the menu handlers
     * all use it without a null check.
     */
    CropImageView cropView;
    /**
     * Set in onAttach from the arguments and read by the switch in onCreateView, so onAttach must
     * run first.
     */
    private CropPreset preset;

    /**
     * Returns a new, uniquely named file for the cropped icon, or null if it cannot be created.
     * The prefix follows the first set flag in the order home, back, recent, and falls back to
     * "ic_custom" when no flag is set.
     */
    private File createCropFile() {
        String namePrefix = "ic_custom";
        if (NavSlotFlags.homeSelected) {
            namePrefix = "ic_home_custom_pro";
        } else if (NavSlotFlags.backSelected) {
            namePrefix = "ic_back_custom_pro";
        } else if (NavSlotFlags.recentSelected) {
            namePrefix = "ic_recent_custom_pro";
        }
        File file;
        // getDir creates the private directory if needed, and the "Custom" subfolder below it is
        // created on first use.
        String path = getActivity().getDir("_img", Context.MODE_PRIVATE).getAbsolutePath();
        File dir = new File(path + "/Custom");
        if (!dir.exists()) {
            // The result of mkdirs is not checked; if the folder is still missing, createTempFile
            // throws and the method returns null.
            dir.mkdirs();
        }
        try {
            // createTempFile inserts random digits between prefix and suffix, so each crop gets a
            // new file instead of overwriting the previous icon.
            file = File.createTempFile(namePrefix, ".jpg", dir.getAbsoluteFile());
        } catch (IOException e) {
            e.printStackTrace();
            file = null;
        }
        return file;
    }

    /**
     * Build the fragment through this factory, since onAttach reads "DEMO_PRESET" from the
     * arguments and has nothing to read without them.
     */
    public static CropFragment newInstance(CropPreset preset) {
        CropFragment fragment = new CropFragment();

        Bundle args = new Bundle();
        // Stored by enum name so onAttach(Activity) can rebuild it with valueOf. Renaming a CropPreset
        // constant makes valueOf throw for a saved name.
        args.putString("DEMO_PRESET", preset.name());
        fragment.setArguments(args);

        return fragment;
    }

    /**
     * On success it masks the bitmap to an oval if needed, saves it, records its path for the
     * selected slot and closes the activity.
     */
    private void handleCropResult(CropImageView.CropResult result) {
        // A non-null error only shows a toast with its message. A non-null URI does nothing at all.
        if (result.getError() == null) {
            if (result.getUri() == null) {
                Bitmap croppedImage;
                // For any shape other than OVAL, the library's bitmap is used as it is.
                if (this.cropView.getCropShape() != CropImageView.CropShape.OVAL) {
                    croppedImage = result.getBitmap();
                } else {
                    // mask the bitmap with an oval so the corners become transparent
                    Bitmap bitmap = result.getBitmap();
                    int w = bitmap.getWidth();
                    int h = bitmap.getHeight();
                    // ARGB_8888 gives the copy an alpha channel, which the transparent corners
                    // need.
                    croppedImage = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
                    Canvas canvas = new Canvas(croppedImage);

                    Paint paint = new Paint();
                    paint.setAntiAlias(true);
                    // Clears the new bitmap to fully transparent before the mask is drawn.
                    canvas.drawARGB(0, 0, 0, 0);
                    int color = -12434878;
                    paint.setColor(color);

                    RectF rect = new RectF(0.0F, 0.0F, w, h);
                    // The oval marks the pixels to keep, and only its coverage matters because
                    // SRC_IN replaces its colour.
                    canvas.drawOval(rect, paint);

                    // SRC_IN keeps source pixels only where the destination already has the oval,
                    // so everything outside the ellipse stays transparent.
                    paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
                    canvas.drawBitmap(bitmap, 0.0F, 0.0F, paint);
                    // The source bitmap is recycled once copied, so result.getBitmap() must not be
                    // used after this point.
                    bitmap.recycle();
                }
                // Static field shared with CropResultActivity; it holds the final, possibly masked
                // bitmap.
                CropResultActivity.resultImage = croppedImage;
                File croppedImageFile = createCropFile();
                // If no file could be created, nothing is written or stored and the activity stays
                // open without a message.
                if (croppedImageFile != null) {
                    try (FileOutputStream fOut = new FileOutputStream(croppedImageFile)) {

                        // PNG keeps the alpha of the masked corners; for a lossless format the
                        // quality argument 85 has no effect.
                        CropResultActivity.resultImage.compress(Bitmap.CompressFormat.PNG, 85, fOut);

                        fOut.flush();
                    } catch (Exception e) {
                        e.printStackTrace();
                        Toast.makeText(getActivity(), "Image crop failed: " + e.getMessage(), Toast.LENGTH_LONG)
                                .show();
                        // Returning here skips both storing the path and finishing the activity.
                        return;
                    }


                    // The stored value is a file path, not a URI string. StyleItemFragment.onResume()
                    // reads these same keys, so the names must match on both sides.
                    Uri imageUri = Uri.fromFile(croppedImageFile);
                    // Same flag order as createCropFile; if no flag is set, the file is still
                    // written and the activity finishes, but no key is stored.
                    if (NavSlotFlags.homeSelected) {
                        PrefUtils.setPrefString(getActivity(), "imgCustomUriHome", imageUri.getPath());
                    } else if (NavSlotFlags.backSelected) {
                        PrefUtils.setPrefString(getActivity(), "imgCustomUriBack", imageUri.getPath());
                    } else if (NavSlotFlags.recentSelected) {
                        PrefUtils.setPrefString(getActivity(), "imgCustomUriRecent", imageUri.getPath());
                    }

                    // Finishes only when a file could be created and written. A failed write
                    // shows a toast above and stores nothing.
                    getActivity().finish();
                }
            }
        } else {
            Toast.makeText(getActivity(), "Image crop failed: " + result.getError().getMessage(), Toast.LENGTH_LONG)
                    .show();
        }
    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = null;
        // preset must already be set by onAttach, because a switch on a null enum throws
        // NullPointerException.
        switch (this.preset) {
            case RECT:
                // RECT and CUSTOM share a layout. Every layout here must contain cropImageView,
                // because onViewCreated looks it up.
                view = inflater.inflate(R.layout.fragment_main_rect, container, false);
                break;
            case CUSTOM:
                view = inflater.inflate(R.layout.fragment_main_rect, container, false);
                break;
            case CIRCULAR:
                view = inflater.inflate(R.layout.fragment_main_oval, container, false);
                break;
            case CUSTOMIZED_OVERLAY:
                view = inflater.inflate(R.layout.fragment_main_customized, container, false);
                break;
            case MIN_MAX_OVERRIDE:
                view = inflater.inflate(R.layout.fragment_main_min_max, container, false);
                break;
            case SCALE_CENTER_INSIDE:
                view = inflater.inflate(R.layout.fragment_main_scale_center, container, false);
                break;
            // Reached only by a CropPreset constant not listed above.
            default:
                throw new IllegalStateException("Unknown preset: " + this.preset);
        }
        return view;
    }

    @Override
    public final void onDestroyView() {
        super.onDestroyView();
        if (this.cropView != null) {
            // Removes the two listeners set in onViewCreated, so crop callbacks no longer reach
            // this fragment.
            this.cropView.setOnSetImageUriCompleteListener(null);
            this.cropView.setOnCropImageCompleteListener(null);
        }
    }

    /**
     * Other request codes are ignored. For 203 the result is read from the
     * "CROP_IMAGE_EXTRA_RESULT" extra and goes through the same handling as a crop made in this
     * view.
     */
    @Override
    public final void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode != 203) {
            return;
        }
        handleCropResult(data != null ? (CropImage.ActivityResult) data
                .getParcelableExtra("CROP_IMAGE_EXTRA_RESULT") : null);
    }

    /**
     * The host must be CropMainActivity, or the cast below throws; registering as currentFragment
     * lets the host reach this fragment.
     */
    @Override
    public final void onAttach(Activity activity) {
        super.onAttach(activity);
        this.preset = CropPreset.valueOf(getArguments().getString("DEMO_PRESET"));
        ((CropMainActivity) activity).currentFragment = this;
    }

    /**
     * Requires onViewCreated to have run. Loading is asynchronous and reports through
     * onSetImageUriComplete.
     */
    public final void loadImage(Uri imageUri) {
        this.cropView.setImageUriAsync(imageUri);
    }

    @Override
    public final void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        this.cropView = (CropImageView) view.findViewById(R.id.cropImageView);
        // Listeners are registered before setupCropper and the load, so the load's completion
        // callback reaches this fragment.
        this.cropView.setOnSetImageUriCompleteListener(this);
        this.cropView.setOnCropImageCompleteListener(this);
        setupCropper();
        // Loads only on first creation; when savedInstanceState is present, no load is started
        // here.
        if (savedInstanceState == null) {
            // StyleItemFragment stores the picked image's URI string under this key before it
            // opens the crop activity.
            String path = PrefUtils.getPrefString(getActivity(), "imgSellectUri", "");
            Uri parse = Uri.parse(path);
            this.cropView.setImageUriAsync(parse);
        }
    }

    /**
     * Called after getCroppedImageAsync finishes and passes the result straight to the shared
     * handler.
     */
    @Override
    public final void onCropImageComplete(CropImageView view, CropImageView.CropResult result) {
        handleCropResult(result);
    }

    /**
     * Copies every CropSettings field onto the view, the reverse of the snapshot setupCropper
     * takes; aspectRatio is a pair read as width then height.
     */
    public final void applySettings(CropSettings settings) {
        this.cropView.setScaleType(settings.scaleType);
        this.cropView.setCropShape(settings.cropShape);
        this.cropView.setGuidelines(settings.guidelines);
        this.cropView.setAspectRatio(settings.aspectRatio.first, settings.aspectRatio.second);
        this.cropView.setFixedAspectRatio(settings.fixAspectRatio);
        this.cropView.setMultiTouchEnabled(settings.multiTouchEnabled);
        this.cropView.setShowCropOverlay(settings.showCropOverlay);
        this.cropView.setShowProgressBar(settings.showProgressBar);
        this.cropView.setAutoZoomEnabled(settings.autoZoomEnabled);
        this.cropView.setMaxZoom(settings.maxZoom);
        this.cropView.setFlippedHorizontally(settings.flipHorizontally);
        this.cropView.setFlippedVertically(settings.flipVertically);
    }

    /**
     * Only reports the outcome in a toast; a failed load leaves the view without a new image.
     */
    @Override
    public final void onSetImageUriComplete(CropImageView view, Uri uri, Exception error) {
        if (error == null) {
            Toast.makeText(getActivity(), "Image load successful", Toast.LENGTH_SHORT).show();
        } else {
            Toast.makeText(getActivity(), "Image load failed: " + error.getMessage(), Toast.LENGTH_LONG)
                    .show();
        }
    }

    @Override
    public final boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.main_action_crop) {
            // The crop result arrives asynchronously through onCropImageComplete, which calls
            // handleCropResult.
            this.cropView.getCroppedImageAsync();
            return true;
        } else if (item.getItemId() == R.id.main_action_rotate) {
            // Each press turns the image by another 90 degrees.
            this.cropView.rotateImage(90);
            return true;
        } else if (item.getItemId() == R.id.main_action_flip_horizontally) {
            this.cropView.flipImageHorizontally();
            return true;
        } else if (item.getItemId() == R.id.main_action_flip_vertically) {
            this.cropView.flipImageVertically();
            return true;
        } else {
            return super.onOptionsItemSelected(item);
        }
    }

    /**
     * Forces a 1:1 ratio, no progress bar and an OVAL shape, so crops are masked in
     * handleCropResult unless applySettings later changes the shape. The view state is read back
     * only after those setters, so the CropSettings snapshot includes them. It is then stored on
     * the host and passed to onCropSettingsChanged.
     */
    public final void setupCropper() {
        this.cropView.setAspectRatio(1, 1);
        this.cropView.setShowProgressBar(false);
        this.cropView.setCropShape(CropImageView.CropShape.OVAL);
        CropSettings settings = new CropSettings();
        settings.scaleType = this.cropView.getScaleType();
        settings.cropShape = this.cropView.getCropShape();
        settings.guidelines = this.cropView.getGuidelines();
        settings.aspectRatio = this.cropView.getAspectRatio();
        settings.fixAspectRatio = this.cropView.isFixAspectRatio();
        settings.showCropOverlay = this.cropView.isShowCropOverlay();
        settings.showProgressBar = this.cropView.isShowProgressBar();
        settings.autoZoomEnabled = this.cropView.isAutoZoomEnabled();
        settings.maxZoom = this.cropView.getMaxZoom();
        settings.flipHorizontally = this.cropView.isFlippedHorizontally();
        settings.flipVertically = this.cropView.isFlippedVertically();
        ((CropMainActivity) getActivity()).cropSettings = settings;
        ((CropMainActivity) getActivity()).onCropSettingsChanged(settings);
    }
}
