/*
 * Edits one photo item taken from the composer's backup list at the position given in the intent:
 * filter, out-focus, stickers and a GIF sticker, each on its own page of a pager whose pages are
 * its own child views. The source bitmap is the input of every render, and each filter or focus
 * change renders it again into a new preview bitmap through FilterEngine. The inherited
 * selectedIndex holds the chosen preset and is written into the item before each render and on
 * Done. The item is changed in place as the user works, and Done also stores the stickers, the GIF
 * sticker and the last preview before leaving. Setup must follow the item lookup in onCreate,
 * because every setup step reads editItem.
 */
package com.naver.android.pholar.edit;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.Pair;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.naver.android.pholar.R;
import com.naver.android.pholar.post.attachment.PicPostInfo;
import com.naver.android.pholar.post.attachment.PostInfo;
import com.naver.android.pholar.post.attachment.PostInfoManager;
import com.naver.android.pholar.sticker.gifsticker.GifStickerControlLayout;
import com.naver.android.pholar.sticker.gifsticker.GifStickerData;
import com.naver.android.pholar.sticker.gifsticker.GifStickerDrawer;
import com.naver.android.pholar.sticker.gifsticker.GifStickerView;
import com.naver.android.pholar.sticker.sticker.Sticker;
import com.naver.android.pholar.sticker.sticker.StickerControlLayout;
import com.naver.android.pholar.sticker.sticker.StickerData;
import com.naver.android.pholar.sticker.sticker.StickerDrawer;
import com.naver.android.pholar.sticker.sticker.StickerView;
import com.naver.android.pholar.util.DisplayUtil;

import io.renravik.lib.unified.filter.UnifiedFilter;
import io.renravik.lib.unified.filter.UnifiedFilterItem;
import io.renravik.lib.unified.filter.UnifiedFilterRenderParameter;

import java.util.ArrayList;

/**
 * The composer's photo editor: the photo with the filter thumbnails (a FilterPresets position is
 * the item's filterIndex), the focus overlay and the two sticker drawers, one tool page each. It
 * edits the composer's backup copy of the item in place; Done answers RESULT_OK and the composer
 * takes the backup, Cancel answers RESULT_CANCELED and the composer drops it.
 */
public class PhotoEditActivity extends BaseFilterActivity {
    /**
     * Page indices follow the order of the tabs array in setupPages: filter 0, focus 1, sticker 2,
     * GIF sticker 3. The touch listener compares the pager's current item against these.
     */
    private static final int PAGE_STICKER = 2, PAGE_GIF_STICKER = 3;

    private PicPostInfo editItem;
    /**
     * The item's unfiltered bitmap, which is the input of every filter and focus render. It is
     * never drawn into.
     */
    private Bitmap sourceBitmap;
    /**
     * The bitmap on screen and the one Done stores; it is replaced each time a render completes.
     */
    private Bitmap previewBitmap;
    private ImageView imageView;
    private StickerView stickerView;
    private GifStickerView gifStickerView;
    private StickerDrawer stickerDrawer;
    private GifStickerDrawer gifStickerDrawer;
    private StickerControlLayout stickerControl;
    private GifStickerControlLayout gifStickerControl;
    private PhotoEditViewPager pager;
    private LinearLayout thumbnailLayout;
    /**
     * Tab views in page order. Each tab's index is the page it opens.
     */
    private View[] tabs;
    /**
     * Buttons in the order off, circle, linear. Index i stands for out-focus type i - 1.
     */
    private View[] focusButtons;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // A missing extra gives -1, which fails the bounds check below and takes the error path.
        int position = getIntent().getIntExtra(PostInfoManager.POSITION_KEY, -1);
        ArrayList<PostInfo> backup = PostInfoManager.getInstance().getBackupList();
        // A missing or out-of-range position gives null, which the instanceof check rejects.
        PostInfo postInfo = position >= 0 && position < backup.size() ? backup.get(position) : null;
        // The composer offers the edit button once the row's image has loaded into editedBitmap.
        if (!(postInfo instanceof PicPostInfo) || postInfo.editedBitmap == null) {
            Toast.makeText(this, getString(R.string.camera_error_4), Toast.LENGTH_LONG).show();
            // The return is needed because every later step dereferences editItem and its bitmaps.
            setResult(RESULT_CANCELED);
            finish();
            return;
        }
        editItem = (PicPostInfo) postInfo;
        sourceBitmap = editItem.editedBitmap;
        // An item edited before reopens with its filtered preview. Otherwise the plain source is
        // shown until the first render.
        previewBitmap = editItem.previewBitmap != null ? editItem.previewBitmap : sourceBitmap;
        // Must be set before setupFilterThumbnails, which marks this index as the selected
        // thumbnail.
        selectedIndex = editItem.filterIndex;

        setContentView(R.layout.activity_photo_edit);
        imageView = (ImageView) findViewById(R.id.photo_edit_image_view);
        imageView.setImageBitmap(previewBitmap);

        setupFocus();
        setupStickers();
        setupPages();
        // Must be assigned before setupFilterThumbnails, which inflates every thumbnail into this
        // layout.
        thumbnailLayout = (LinearLayout) findViewById(R.id.filter_thumbnail_linear_layout);
        setupFilterThumbnails();

        findViewById(R.id.edit_top_common_arrow_next_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                done();
            }
        });
        findViewById(R.id.edit_top_common_arrow_prev_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
    }

    @Override
    public void onBackPressed() {
        leave(RESULT_CANCELED);
    }

    private void leave(int result) {
        // Taken from the view, so that leaving the screen does not clear the GIF sticker's
        // frames, which the item keeps (the backup shares them with the composer's item).
        gifStickerView.sticker = null;
        // Both exits, Done and back, go through here, so the filter engine is released either way.
        releaseFilterEngine();
        setResult(result);
        finish();
    }

    /** Writes the choices into the item, with the filtered preview that the composer shows. */
    private void done() {
        // Written again here because the user may pick a filter whose render has not yet finished.
        editItem.filterIndex = selectedIndex;
        // Stickers are laid out on their view's first draw, which Done may come before.
        stickerView.prepareStickerBitmaps();
        // An empty list is stored as null. setupStickers treats null as no stickers and leaves the
        // view's own list in place. The item takes the view's list object itself.
        editItem.stickers = stickerView.stickers.isEmpty() ? null : stickerView.stickers;
        editItem.stickerViewWidth = stickerView.getWidth();
        editItem.gifSticker = gifStickerView.sticker;
        editItem.setPreviewBitmap(previewBitmap);
        leave(RESULT_OK);
    }

    /** Renders the photo with the item's filter and focus into a new preview. */
    private void renderPreview() {
        // A mutable ARGB_8888 copy is the render target, so the source stays unfiltered for the
        // next render. The callback's bitmap argument is not used; this copy is shown instead.
        final Bitmap output = sourceBitmap.copy(Bitmap.Config.ARGB_8888, true);
        // The engine is handed the item, so the filter choice must be on the item before the
        // render starts.
        editItem.filterIndex = selectedIndex;
        FilterEngine.getInstance().renderFilteredBitmap(editItem, sourceBitmap, output, new UnifiedFilter.CaptureResponse() {
            @Override
            public void onComplete(Bitmap bitmap) {
                // The field and the ImageView are only touched on the UI thread, so the result is
                // posted there.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        previewBitmap = output;
                        imageView.setImageBitmap(output);
                    }
                });
            }
        });
    }

    private void setupFilterThumbnails() {
        // One copy of the source, scaled by DisplayUtil.resizeBitmap to the inherited
        // thumbnailSize, is the input for every preset thumbnail.
        Bitmap thumbnailSrc = DisplayUtil.resizeBitmap(sourceBitmap.copy(Bitmap.Config.ARGB_8888, true), (int) thumbnailSize);

        for (int i = 0; i < FilterPresets.presets.length; i++) {
            final int index = i;
            // Each preset gets its own mutable copy. The ImageView shows this bitmap right away,
            // and the sequential capture later renders into it, so invalidating the layout
            // afterwards is enough to show the result.
            Bitmap thumbnail = thumbnailSrc.copy(thumbnailSrc.getConfig(), true);
            View filterThumbnail = getLayoutInflater().inflate(R.layout.new_filter_select_item, thumbnailLayout, false);
            String filterName = FilterPresets.presets[i].name;
            ((TextView) filterThumbnail.findViewById(R.id.new_filter_name_text_view)).setText(filterName);
            ((ImageView) filterThumbnail.findViewById(R.id.new_filter_select_image_view)).setImageBitmap(thumbnail);
            filterThumbnail.findViewById(R.id.new_filter_intensity_view).setVisibility(View.GONE);

            View selectView = filterThumbnail.findViewById(R.id.new_filter_select_view);
            View deselectView = filterThumbnail.findViewById(R.id.new_filter_deselect_view);
            setFilterBackground(filterName, selectView, deselectView);
            selectView.setSelected(true);
            // Only the thumbnail at selectedIndex shows its selected view; every other thumbnail
            // shows its deselected view.
            selectView.setVisibility(i == selectedIndex ? View.VISIBLE : View.GONE);
            deselectView.setVisibility(i == selectedIndex ? View.GONE : View.VISIBLE);

            LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) filterThumbnail.getLayoutParams();
            // Child i of the layout is preset i; selectFilter relies on this when it calls
            // getChildAt(index). Only the first thumbnail gets the edge margin.
            layoutParams.leftMargin = (int) getResources().getDimension(i == 0
                    ? R.dimen.new_filter_thumbnail_first_last_side_margin : R.dimen.new_filter_thumbnail_side_margin);

            filterThumbnail.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    selectFilter(index);
                }
            });
            thumbnailLayout.addView(filterThumbnail);
            // The inherited list pairs each target bitmap with its preset, in the order
            // captureSequentially renders them.
            thumbnailBitmaps.add(new Pair<Bitmap, UnifiedFilterItem>(thumbnail, FilterPresets.presets[i]));
        }

        // When all thumbnails have been rendered, the layout is redrawn on the UI thread so they
        // show their filtered pixels.
        UnifiedFilter.captureSequentially(thumbnailSrc, thumbnailBitmaps, null, new Runnable() {
            @Override
            public void run() {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        thumbnailLayout.invalidate();
                    }
                });
            }
        });
    }

    private void selectFilter(int index) {
        // Tapping the filter already chosen does nothing and starts no render.
        if (index == selectedIndex) {
            return;
        }
        // Only the old and new thumbnails change. For example, moving from 0 to 3 shows child 3's
        // selected view and child 0's deselected view.
        for (int i : new int[]{selectedIndex, index}) {
            View thumbnail = thumbnailLayout.getChildAt(i);
            thumbnail.findViewById(R.id.new_filter_select_view).setVisibility(i == index ? View.VISIBLE : View.GONE);
            thumbnail.findViewById(R.id.new_filter_deselect_view).setVisibility(i == index ? View.GONE : View.VISIBLE);
        }
        selectedIndex = index;
        renderPreview();
    }

    /** The focus overlay moves and sizes the item's out-focus, in the preview's pixels. */
    private void setupFocus() {
        BasicTouchView focusView = (BasicTouchView) findViewById(R.id.photo_edit_focus_view);
        // The overlay works on the item's own outFocus object, which the focus buttons below also
        // change.
        UnifiedFilterRenderParameter parameter = new UnifiedFilterRenderParameter();
        parameter.outfocusOption = editItem.outFocus;
        focusView.setParameter(parameter, 1500);
        // Touches are mapped to a bitmap of the source's width and height, fit-centered in the
        // view.
        focusView.setTouchCalibrationParameterToFitCenter(sourceBitmap.getWidth(), sourceBitmap.getHeight());
        // A render runs only when a touch ends, not while the finger moves.
        focusView.setOnTouchEndListener(new Runnable() {
            @Override
            public void run() {
                renderPreview();
            }
        });

        focusButtons = new View[]{findViewById(R.id.photo_edit_focus_off), findViewById(R.id.photo_edit_focus_circle),
                findViewById(R.id.photo_edit_focus_linear)};
        for (int i = 0; i < focusButtons.length; i++) {
            final int type = i - 1;   // -1 off, 0 circle, 1 linear
            // The button whose type matches the item's current type starts out selected.
            focusButtons[i].setSelected(type == editItem.outFocus.type);
            focusButtons[i].setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Only a switch on from off moves the focus to the centre; going from circle
                    // to linear keeps the positions. For example, a 1080x1920 photo gets a centre
                    // of 540, 960.
                    if (editItem.outFocus.type == UnifiedFilter.OUT_FOCUS_OFF) {
                        // A new focus starts in the middle of the photo.
                        editItem.outFocus.circleX = editItem.outFocus.linearX = sourceBitmap.getWidth() / 2f;
                        editItem.outFocus.circleY = editItem.outFocus.linearY = sourceBitmap.getHeight() / 2f;
                    }
                    editItem.outFocus.type = type;
                    for (View button : focusButtons) {
                        button.setSelected(button == v);
                    }
                    renderPreview();
                }
            });
        }
    }

    private void setupStickers() {
        stickerView = (StickerView) findViewById(R.id.photo_edit_sticker_view);
        gifStickerView = (GifStickerView) findViewById(R.id.photo_edit_gif_sticker_view);
        stickerDrawer = (StickerDrawer) findViewById(R.id.photo_edit_sticker_drawer);
        gifStickerDrawer = (GifStickerDrawer) findViewById(R.id.photo_edit_gif_sticker_drawer);
        stickerControl = (StickerControlLayout) findViewById(R.id.photo_edit_sticker_control);
        gifStickerControl = (GifStickerControlLayout) findViewById(R.id.photo_edit_gif_sticker_control);
        // If the item has no stickers, the view keeps its own list.
        if (editItem.stickers != null) {
            stickerView.stickers = editItem.stickers;
        }
        if (editItem.gifSticker != null) {
            gifStickerView.sticker = editItem.gifSticker;
        }

        // Each sticker view takes the touches on its own page only; below them the focus overlay.
        View.OnTouchListener touchOnItsPage = new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (v == stickerView && pager.getCurrentItem() == PAGE_STICKER) {
                    stickerView.handleTouch(event);
                    return true;
                }
                if (v == gifStickerView && pager.getCurrentItem() == PAGE_GIF_STICKER) {
                    gifStickerView.handleTouchEvent(event);
                    return true;
                }
                return false;
            }
        };
        stickerView.setOnTouchListener(touchOnItsPage);
        gifStickerView.setOnTouchListener(touchOnItsPage);

        stickerDrawer.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                StickerData.StickerInfo info = (StickerData.StickerInfo) parent.getItemAtPosition(position);
                // Bundled stickers have a thumbnail resource; downloaded ones are files.
                if (info != null && info.mThumbId == 0) {
                    stickerView.addStickerFromFiles(info, 0);
                } else {
                    stickerView.addSticker(info);
                }
                stickerDrawer.hide();
            }
        });
        gifStickerDrawer.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                GifStickerData.StickerInfo info = (GifStickerData.StickerInfo) parent.getItemAtPosition(position);
                if (info.mGifId == 0) {
                    gifStickerView.putFileSticker(info, 0);
                } else {
                    gifStickerView.putResourceSticker(info);
                }
                gifStickerDrawer.hide();
                // The GIF controls turn on only if a sticker was actually placed.
                gifStickerControl.setControlEnabled(gifStickerView.sticker != null);
            }
        });

        // The sub-controls act on the selected sticker: each tap takes the next step.
        stickerView.setHandler(new Handler(new Handler.Callback() {
            @Override
            public boolean handleMessage(Message msg) {
                stickerControl.setControlEnabled(msg.obj != null);
                return true;
            }
        }));
        // Off until a sticker is selected.
        stickerControl.setControlEnabled(false);
        stickerControl.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Sticker selected = stickerView.selectedSticker;
                // The select button opens the drawer without a selection; every other button needs
                // a selected sticker.
                if (v.getId() == R.id.sticker_select) {
                    stickerDrawer.show();
                } else if (selected == null) {
                    return;
                } else if (v.getId() == R.id.sticker_shadow) {
                    stickerView.setShadow(nextAlpha(selected.borderAlpha));
                    // Shown as a percentage of 255, read back after the change. For example, 191 *
                    // 100 / 255 gives 74 in integer division.
                    stickerControl.setShadowNumber(selected.borderAlpha * 100 / 255);
                } else if (v.getId() == R.id.sticker_transparency) {
                    stickerView.setStickerAlpha(nextAlpha(selected.alpha));
                    stickerControl.setTransparencyNumber(selected.alpha * 100 / 255);
                } else if (v.getId() == R.id.sticker_color) {
                    // Cycles through indices 0 to 19 and wraps from 19 back to 0.
                    stickerView.setStickerColor((selected.colorIndex + 1) % 20);
                }
            }
        });
        gifStickerControl.setControlEnabled(gifStickerView.sticker != null);
        gifStickerControl.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (v.getId() == R.id.gif_sticker_select) {
                    gifStickerDrawer.show();
                } else if (gifStickerView.sticker == null) {
                    return;
                } else if (v.getId() == R.id.gif_sticker_transparency) {
                    gifStickerView.setStickerAlpha(nextAlpha(gifStickerView.sticker.alpha));
                    gifStickerControl.setTransparencyNumber(gifStickerView.sticker.alpha * 100 / 255);
                } else if (v.getId() == R.id.gif_sticker_color) {
                    gifStickerView.setStickerColor((gifStickerView.sticker.colorIndex + 1) % 20);
                }
            }
        });
    }

    /** Steps down by a quarter, from none back to full: 255, 191, 127, 63, 0, 255. */
    private static int nextAlpha(int alpha) {
        // Any positive value below 64 drops straight to 0. For example, 30 becomes max(0, -34),
        // which is 0, and the next tap gives 255.
        return alpha <= 0 ? 255 : Math.max(0, alpha - 64);
    }

    /** The tool pages are the pager's own children; the tabs above it and swipes turn them. */
    private void setupPages() {
        pager = (PhotoEditViewPager) findViewById(R.id.photo_edit_pager);
        tabs = new View[]{findViewById(R.id.photo_edit_filter_tab), findViewById(R.id.photo_edit_focus_tab),
                findViewById(R.id.photo_edit_sticker_tab), findViewById(R.id.photo_edit_gif_sticker_tab)};
        // A limit equal to the page count keeps all four pages attached to the pager.
        pager.setOffscreenPageLimit(tabs.length);
        pager.setAdapter(new PagerAdapter() {
            @Override
            public int getCount() {
                return tabs.length;
            }

            @Override
            public Object instantiateItem(ViewGroup container, int position) {
                // Pages are not created here; position n is the pager's nth child. Since
                // destroyItem does nothing, no page is ever removed.
                return container.getChildAt(position);
            }

            @Override
            public void destroyItem(ViewGroup container, int position, Object object) {
            }

            @Override
            public boolean isViewFromObject(View view, Object object) {
                return view == object;
            }
        });
        pager.setSwipeable(true);
        pager.setListener(new PhotoEditViewPager.SwipeListener() {
            @Override
            public boolean allowSwipe(boolean toLeft) {
                // Swiping is blocked while either sticker drawer is open.
                return !stickerDrawer.isActivated() && !gifStickerDrawer.isActivated();
            }
        });
        pager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int page) {
                // Keeps the selected tab in step with the page, whether the page was turned by a
                // swipe or by a tab.
                for (int i = 0; i < tabs.length; i++) {
                    tabs[i].setSelected(i == page);
                }
            }
        });
        for (int i = 0; i < tabs.length; i++) {
            final int page = i;
            // The pager starts on page 0, so the first tab starts selected.
            tabs[i].setSelected(i == 0);
            tabs[i].setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    pager.setCurrentItem(page);
                }
            });
        }
    }
}
