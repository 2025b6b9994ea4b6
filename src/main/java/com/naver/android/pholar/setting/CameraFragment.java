/*
 * Settings screen with two on/off rows, one for saving photos and one for saving videos. Each row
 * reads its stored flag once when the view is built. After that, a tap flips the check button's
 * selected state, writes "Y" or "N" through FileTypeUtils and logs the click.
 */
package com.naver.android.pholar.setting;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.naver.android.pholar.R;
import com.naver.android.pholar.common.BaseFragment;
import com.naver.android.pholar.common.NClicks;
import com.naver.android.pholar.util.FileTypeUtils;
import com.naver.android.pholar.util.StatLogger;

import org.apache.commons.lang3.BooleanUtils;

public class CameraFragment extends BaseFragment{
    @SuppressWarnings("unused")
    private final String tag = "CameraFragment";
    
    View rootView;
    
    public CameraFragment() {
        enabled = false;
        screenName = "CameraFragment";
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }
    
    
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_setting_camera, container, false);
        setupPlaceholder();
        setupBackButton();
        
        // BooleanUtils.toBoolean turns the stored flag text into a boolean. Null or unrecognised
        // text reads as off.
        setupSavePhotoItem(BooleanUtils.toBoolean(FileTypeUtils.getSavePhotoFlag()));
        setupSaveVideoItem(BooleanUtils.toBoolean(FileTypeUtils.getSaveVideoFlag()));
        return rootView;
    }
    private void setupPlaceholder(){
    }
    
    private void setupBackButton() {
        rootView.findViewById(R.id.left1).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                activity.closeFragment(true);
            }
        });
    }

    /**
     * The txtTitle, txtTitleHint and chkBtn ids are looked up inside this row's view, so the same
     * ids in the video row resolve separately.
     */
    private void setupSavePhotoItem(boolean on) {
        View savePhotoItem = rootView.findViewById(R.id.itemSavePholarPhoto);
        
        ((TextView)savePhotoItem.findViewById(R.id.txtTitle)).setText(getString(R.string.setting_item_save_pholar_photo));
        ((TextView)savePhotoItem.findViewById(R.id.txtTitleHint)).setText(getString(R.string.setting_item_save_pholar_photo_sub));
        savePhotoItem.findViewById(R.id.txtTitleHint).setVisibility(View.VISIBLE);
        
        final Button chkBtn = (Button)savePhotoItem.findViewById(R.id.chkBtn);
        chkBtn.setVisibility(View.VISIBLE);
        
        // The button's selected state is the toggle's source of truth. Each tap reads it, inverts
        // it and writes the matching flag, so the view and the stored value stay in step.
        chkBtn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (chkBtn.isSelected()) {
                    chkBtn.setSelected(false);
                    FileTypeUtils.setSavePhotoFlag("N");
                    StatLogger.logClick(NClicks.SETTINGS_CAMERA_FOLDER_OFF);
                } else {
                    chkBtn.setSelected(true);
                    FileTypeUtils.setSavePhotoFlag("Y");
                    StatLogger.logClick(NClicks.SETTINGS_CAMERA_FOLDER);
                }
            }
        });
        
        // The initial state is applied after the listener is attached. setSelected does not fire a
        // click, so opening the screen writes and logs nothing.
        if (on) {
            chkBtn.setSelected(true);
        }
        else {
            chkBtn.setSelected(false);
        }
    }
    
    
    /**
     * Works the same way as the photo row but for the video flag. The local variable savePhotoItem
     * here holds the video row.
     */
    private void setupSaveVideoItem(boolean on) {
        View savePhotoItem = rootView.findViewById(R.id.itemSavePholarVideo);
        
        ((TextView)savePhotoItem.findViewById(R.id.txtTitle)).setText(getString(R.string.setting_item_save_pholar_video));
        ((TextView)savePhotoItem.findViewById(R.id.txtTitleHint)).setText(getString(R.string.setting_item_save_pholar_video_sub));
        savePhotoItem.findViewById(R.id.txtTitleHint).setVisibility(View.VISIBLE);
        
        final Button chkBtn = (Button)savePhotoItem.findViewById(R.id.chkBtn);
        chkBtn.setVisibility(View.VISIBLE);
        
        chkBtn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (chkBtn.isSelected()) {
                    chkBtn.setSelected(false);
                    FileTypeUtils.setSaveVideoFlag("N");
                    StatLogger.logClick(NClicks.SETTINGS_CAMERA_VIDEO_OFF);
                } else {
                    chkBtn.setSelected(true);
                    FileTypeUtils.setSaveVideoFlag("Y");
                    StatLogger.logClick(NClicks.SETTINGS_CAMERA_VIDEO);
                }
            }
        });
        
        if (on) {
            chkBtn.setSelected(true);
        }
        else {
            chkBtn.setSelected(false);
        }
    }
}
