/*
 * Shows a sticker picker: a drawer list of categories beside a grid of stickers, where the user
 * taps up to twelve items and confirms them to a listener. onCreateView builds the category list
 * and the drawer. onActivityCreated builds the grid from the default group and opens the drawer,
 * and choosing a category swaps the grid adapter's items to the matching group. Each tap toggles
 * an item's selectionCount between 0 and 1 and keeps selectedItems and the header count in step.
 * The OK button hands the selection out as an array and clears it, and the menu button either
 * clears it or opens the drawer.
 */
package com.bramerel.collage.musically.grid.stickerlibrary;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v4.widget.DrawerLayout;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.loldolls.onlinephotoeditor.camera.R;
import com.bramerel.collage.musically.grid.sticker.StickerResources;

import java.util.ArrayList;
import java.util.List;

@SuppressLint("InlinedApi")
public class StickerGalleryFragment extends Fragment
        implements AdapterView.OnItemClickListener {

    View progressView;
    private LinearLayout gridContent;
    Animation slideInAnim;
    Animation slideOutAnim;
    ImageView toggleButton;
    /**
     * Cap on baseCount plus the number of items picked here; onItemClick refuses new picks once it
     * is reached, and the header and limit-dialog strings format it in.
     */
    final int maxSelection = 12;
    /**
     * Read by the OK handler and its delayed task: the selection goes to the listener only while
     * this is zero or less, and the delayed task acts only while it is positive.
     */
    int pendingLoads = 0;
    TextView headerText;
    DrawerLayout drawerLayout;
    ListView navList;
    GridView gridView;
    /**
     * Static, so every instance shares it; it indexes stickerGroups for the first grid and, plus
     * one for the list header, picks the checked drawer row.
     */
    public static int defaultTab = 0;
    int currentTab = defaultTab;
    StickerItem[][] stickerGroups;
    /**
     * Screen x of the toggle button's right edge; zero means not yet measured, and onDrawerSlide
     * measures again in that case.
     */
    int toggleX = 0;
    Context context;
    Activity activity;
    StickerGridAdapter gridAdapter;
    /**
     * Lets the inner Runnable and listener classes pass this fragment to hide() without a
     * qualified this.
     */
    StickerGalleryFragment fragment = this;
    float slideOffset = 0f;
    StickerSelectionListener listener;
    StickerCategory[] navItems;

    View.OnClickListener buttonListener = new ButtonClickListener();

    public void setListener(StickerSelectionListener listener) {
        this.listener = listener;
    }

    public static interface StickerSelectionListener {

        void onSelectionConfirmed(StickerItem[] items);

        void onSelectionCleared();

    }

    /**
     * Serves both the menu button and the OK button, told apart by view id.
     */
    class ButtonClickListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {

            int id = v.getId();

            if (id == R.id.imb_fragment_sticker_menu)
                resetSelection();

            if (id == R.id.sticker_gallery_ok) {

                int length = 0;

                // After 30 seconds, if pendingLoads is still positive, hides the progress view and
                // the fragment; getActivity() is checked because the fragment may be detached by
                // then.
                class HideProgressTask implements Runnable {
                    @Override
                    public void run() {
                        if (pendingLoads>0) {
                            if(progressView != null)
                                progressView.setVisibility(View.INVISIBLE);
                            if(getActivity() != null) {
                                getActivity().getSupportFragmentManager().beginTransaction().hide(fragment).commitAllowingStateLoss();
                            }
                        }
                    }
                }
                new Handler().postDelayed(new HideProgressTask(), 30000);

                // Clears selectionCount on every item of every group before the copy below; the
                // copied references stay usable, and the grid shows no badges once it is redrawn,
                // as onHiddenChanged does when the fragment is shown again.
                length = stickerGroups.length;
                for (int groupindex = 0; groupindex < length;
                        ++groupindex) {
                    StickerItem[] items = stickerGroups[groupindex];
                    int ilength = items.length;
                    for (int itemIndex = 0; itemIndex < ilength; ++itemIndex) {
                        items[itemIndex].selectionCount = 0;
                    }
                }

                // Copies the picks into an array in tap order, then empties the list so the next
                // session starts from zero.
                int len = selectedItems.size();
                StickerItem outs[] = new StickerItem[len];
                for (int i = 0; i < len; ++i) {
                    outs[i] = selectedItems.get(i);
                }
                selectedItems.clear();


                // With no listener the picks are dropped and the fragment is only hidden.
                if (listener == null) {
                    getActivity().getSupportFragmentManager().beginTransaction().hide(fragment).commitAllowingStateLoss();
                } else {
                for (int i = 0; i < outs.length; ++i) {
                    if(outs[i].loaded) {
                    }
                }

                    // Delivers the array only when no loads are pending; otherwise nothing is sent
                    // here, and the 30-second task above may hide the fragment later.
                    if (pendingLoads <= 0) {
                        if(progressView != null)
                            progressView.setVisibility(View.INVISIBLE);
                        if (listener != null)
                            listener.onSelectionConfirmed(outs);
                        else
                            getActivity().getSupportFragmentManager().beginTransaction().hide(fragment).commitAllowingStateLoss();

                    }
                }
            }

        }
    }

    class DialogDismissListener implements DialogInterface.OnClickListener {

        @Override
        public void onClick(DialogInterface dialog, int which) {
        }
    }

    class ToggleOffsetTask implements Runnable {

        @Override
        public void run() {
            measureToggle();
        }
    }

    /**
     * getLocationOnScreen fills [x, y]; adding the width gives the right edge, e.g. x 20 and width
     * 100 give toggleX 120. The button must be laid out first, so this runs from a post() or
     * lazily on the first slide.
     */
    void measureToggle() {
        int[] location = new int[2];
        toggleButton.getLocationOnScreen(location);
        int width = toggleButton.getWidth();
        toggleX = location[0] + width;
    }

    class OpenDrawerTask implements Runnable {

        @Override
        public void run() {
            drawerLayout.openDrawer(navList);
        }
    }

    void initViews() {

    }

    /**
     * Rebinds the grid when the fragment is shown again so badges match selectionCount values
     * changed while it was hidden, such as by the OK button's reset.
     */
    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (gridView != null && !hidden) {
            gridAdapter.notifyDataSetChanged();
            gridView.invalidateViews();
        }
    }

    /**
     * Count of picks made outside this fragment, added to the local count for both the limit check
     * and the header.
     */
    int baseCount;

    /**
     * int + int + String is evaluated left to right, so the two counts are summed before
     * concatenation: baseCount 3 with 2 picks gives "5" followed by the formatted text. Before
     * onCreateView headerText is null and only the field is stored.
     */
    public void setBaseCount(int count) {
        baseCount = count;
        if (headerText != null)
            headerText.setText(baseCount + selectedItems.size()
                    + String.format(
                            getString(
                                    R.string.sticker_items_selected),
                            maxSelection));
    }

    /**
     * Runs after onCreateView, which initGridView needs because it reads getView(). The drawer
     * opens 600 ms later so the user starts on the category list.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        initGridView();
        initViews();
        if(drawerLayout != null){
            drawerLayout.postDelayed(new OpenDrawerTask(), 600);
        }

    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    /**
     * Both fields hold the host activity; loadNavItems and the grid adapter use context, so it
     * must be set before onCreateView, which the fragment lifecycle ensures.
     */
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        context = getActivity();
        this.activity = getActivity();
    }

    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        super.onSaveInstanceState(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.sticker_fragment_gallery, container, false);
        progressView = view.findViewById(R.id.progress_download);
        if(progressView != null)
            progressView.setVisibility(View.INVISIBLE); // hidden by default
        headerText = (TextView) view.findViewById(R.id.textView_header);
        // The header starts from the zero-selection string; later updates switch to the counted
        // string.
        headerText
                .setText(String.format(getString(
                        R.string.sticker_items_selected_zero), maxSelection));
        view.findViewById(R.id.imb_fragment_sticker_menu)
                .setOnClickListener(buttonListener);

        gridContent = (LinearLayout) view.findViewById(R.id.grid_content_layout);
        if ("FiltersForSelfie".equals("FontStudioOverlay"))
            gridContent.setBackgroundColor(ContextCompat.getColor(context, R.color.sticker_bar_background_font_studio_project));

        view.findViewById(R.id.sticker_gallery_ok)
                .setOnClickListener(buttonListener);
        toggleButton = (ImageView) view.findViewById(R.id.toggle_button);
        slideInAnim = AnimationUtils.loadAnimation(getActivity(),R.anim.slide_in_left_galler_toggle);
        slideOutAnim = AnimationUtils.loadAnimation(getActivity(), R.anim.slide_out_left_gallery_toggle);
        slideInAnim.setFillAfter(true);
        slideOutAnim.setFillAfter(true);

        toggleButton.setOnTouchListener(new DrawerTouchListener());
        // Measured in a post() because the button has no size or position until layout has run.
        toggleButton.post(new ToggleOffsetTask());

        // Must run before the nav adapter is built, since the adapter keeps the navItems array it
        // is given.
        loadNavItems();

        StickerNavAdapter navAdapter = new StickerNavAdapter(getActivity(),
                navItems);
        drawerLayout = (DrawerLayout) view
                .findViewById(R.id.layout_gallery_fragment_drawer);
        navList = (ListView) view.findViewById(R.id.sticker_nav_drawer);
        // The header takes list position 0 and is not selectable, so category rows start at 1;
        // hence defaultTab + 1 below and position - 1 in NavItemClickListener.
        navList.addHeaderView(
                inflater.inflate(R.layout.layout_sticker_header, null, false),
                null, false);
        navList.setAdapter(navAdapter);
        navList.setItemChecked(defaultTab + 1, true);
        navList.setOnItemClickListener(new NavItemClickListener());
        drawerLayout.setDrawerListener(new DrawerSlideListener());

        return view;
    }

    /**
     * Builds navItems once. Any sets from StickerResources come first, followed by 11 built-in
     * categories with ids 101 to 111. With 3 loaded sets the array has 14 slots and the built-ins
     * fill slots 3 to 13; with none, setCount stays 0 and they fill slots 0 to 10.
     */
    void loadNavItems() {
        int setCount = 0;
        if (navItems == null) {
            StickerCategory[] stickerSets = StickerResources.loadStickerSets(context);
            if (stickerSets != null) {
                setCount = stickerSets.length;
                navItems = new StickerCategory[setCount + 11];
                for (int i = 0; i < stickerSets.length; ++i) {
                    navItems[i] = stickerSets[i];
                }
            } else {
                navItems = new StickerCategory[11];
            }
            // Built-in entries start right after the loaded sets; setCount is 0 when none loaded.
            navItems[setCount] = new StickerCategory(
                    context.getString(
                            R.string.sticker_navigation_name_list_accessory),
                    R.drawable.list_accessory, 101);
            navItems[setCount + 1] = new StickerCategory(
                    context.getString(
                            R.string.sticker_navigation_name_list_cat_face),
                    R.drawable.list_cat_face_44, 102);
            navItems[setCount + 2] = new StickerCategory(
                    context.getString(
                            R.string.sticker_navigation_name_list_dog_face),
                    R.drawable.list_dog_face, 103);
            navItems[setCount + 3] = new StickerCategory(
                    context.getString(
                            R.string.sticker_navigation_name_list_emoji),
                    R.drawable.list_emoji, 104);
            navItems[setCount + 4] = new StickerCategory(
                    context.getString(
                            R.string.sticker_navigation_name_list_monster),
                    R.drawable.list_monster, 105);
            navItems[setCount + 5] = new StickerCategory(
                    context.getString(
                            R.string.sticker_navigation_name_list_glasses),
                    R.drawable.list_glasses, 106);
            navItems[setCount + 6] = new StickerCategory(
                    context.getString(
                            R.string.sticker_navigation_name_list_hat),
                    R.drawable.list_hat_18, 107);
            navItems[setCount + 7] = new StickerCategory(
                    context.getString(
                            R.string.sticker_navigation_name_list_flower_crown),
                    R.drawable.list_flower_crown_17, 108);
            navItems[setCount + 8] = new StickerCategory(
                    context.getString(
                            R.string.sticker_navigation_name_list_rainbow),
                    R.drawable.list_rainbow_05, 109);
            navItems[setCount + 9] = new StickerCategory(
                    context.getString(
                            R.string.sticker_navigation_name_list_text),
                    R.drawable.list_text_04, 110);
            navItems[setCount + 10] = new StickerCategory(
                    context.getString(
                            R.string.sticker_navigation_name_list_others),
                    R.drawable.list_other_48, 111);

            // Only when no sets were loaded are these slots fixed built-ins: index 3 is emoji, 4
            // monster and 9 text, and they get the new badge.
            if (stickerSets == null) {
                navItems[9].showNewBadge = true;
                navItems[4].showNewBadge = true;
                navItems[3].showNewBadge = true;
            }
        }
    }

    class NavItemClickListener implements ListView.OnItemClickListener {

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position,
                long id) {
            drawerLayout.closeDrawer(navList);

            if("FiltersForSelfie".equals("FontStudioOverlay"))
                if(position == 1)
                    gridContent.setBackgroundColor(ContextCompat.getColor(context, R.color.sticker_bar_background_font_studio_project));
                else
                    gridContent.setBackgroundColor(ContextCompat.getColor(context, R.color.sticker_bar_background));


            // Position counts the header row, so position p shows stickerGroups[p - 1]; tapping
            // the first category row (position 1) shows group 0. Tapping the current row only
            // closes the drawer; on a change the grid scrolls to the top and rebinds.
            if (currentTab != position) {
                if (stickerGroups == null)
                    loadStickerGroups();
                // load items
                gridAdapter.setItems(stickerGroups[position - 1]);
                gridView.smoothScrollToPosition(0);
                gridAdapter.notifyDataSetChanged();
            }
            currentTab = position;
        }

    }

    /**
     * Any touch on the toggle opens the drawer and consumes the event, so the button gets no click
     * of its own.
     */
    class DrawerTouchListener implements View.OnTouchListener {

        @Override
        public boolean onTouch(View v, MotionEvent event) {
            drawerLayout.openDrawer(navList);
            return true;
        }
    }

    class DrawerSlideListener extends DrawerLayout.SimpleDrawerListener {

        @Override
        public void onDrawerStateChanged(int newState) {

            if (newState == DrawerLayout.STATE_SETTLING) {
                boolean isOpen = drawerLayout.isDrawerOpen(Gravity.LEFT);
                if (isOpen) {
                } else {
                }
            }
        }

        @Override
        @SuppressLint("NewApi")
        public void onDrawerOpened(View drawerView) {
        }

        @Override
        @SuppressLint("NewApi")
        public void onDrawerSlide(View drawerView, float slideOffset) {
            if (toggleX <= 0)
                measureToggle();
            // slideOffset runs from 0 when closed to 1 when open, so the toggle moves left by that
            // fraction of toggleX: with toggleX 120, half open gives x -60 and fully open gives
            // -120. setX exists only from Honeycomb on, hence the version check.
            StickerGalleryFragment.this.slideOffset = -slideOffset * toggleX;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
                toggleButton.setX(StickerGalleryFragment.this.slideOffset);
        }

        @Override
        @SuppressLint("NewApi")
        public void onDrawerClosed(View view) {
            super.onDrawerClosed(view);
        }
    }

    /**
     * Picked items in tap order; these are the same objects held in stickerGroups, so removal in
     * onItemClick compares references.
     */
    List<StickerItem> selectedItems = new ArrayList<StickerItem>();

    /**
     * Fills stickerGroups[index..length) from ids starting at ids[0]; each id becomes an
     * unselected StickerItem.
     */
    private void fillGroups(int index, int length, int ids[][]) {

        if (ids != null) {
            int row = 0;
            // row restarts at 0 for each source, so ids needs at least length - index rows; a null
            // ids leaves those slots null.
            for (int i = index; i < length; ++i, ++row) {
                int group[] = ids[row];
                int clen = group.length;
                stickerGroups[i] = new StickerItem[clen];
                for (int k = 0; k < clen; ++k) {
                    StickerItem stickerItem = new StickerItem(group[k]);
                    stickerGroups[i][k] = stickerItem;
                }
            }
        }
    }

    /**
     * Joins two sources into stickerGroups: frame id rows first, then StickerData.resourceIds
     * rows. With 2 frame rows and 11 resource rows, groups 0 and 1 are frames and 2 to 12 are
     * resources. A null frame array counts as zero rows.
     */
    private void loadStickerGroups() {

        int stickerFrame[][] = StickerResources.getStickerFrameIds();
        int lg1 = (stickerFrame == null) ? 0 : stickerFrame.length;
        int lg2 = StickerData.resourceIds.length;

        stickerGroups = new StickerItem[lg1 + lg2][];
        fillGroups(0, lg1, stickerFrame);
        fillGroups(lg1, lg1 + lg2, StickerData.resourceIds);

    }

    /**
     * Needs getView(), so it runs from onActivityCreated. Groups are built lazily, here or on the
     * first category change, whichever comes first.
     */
    private void initGridView() {

        gridView = (GridView) getView()
                .findViewById(R.id.gridView);

        if (stickerGroups == null)
            loadStickerGroups();

        gridAdapter = new StickerGridAdapter(context,
                stickerGroups[defaultTab], gridView);
        gridView.setAdapter(gridAdapter);
        gridView.setOnItemClickListener(this);

    }

    /**
     * Bound to the menu button. With the drawer open it clears every item's count and the list and
     * tells the listener, which must already be set; with it closed it only opens the drawer. The
     * header text is not updated here.
     */
    public void resetSelection() {
        if (drawerLayout.isDrawerOpen(Gravity.LEFT)) {
            int length = stickerGroups.length;
            for (int groupindex = 0; groupindex < length;
                    ++groupindex) {
                StickerItem[] items = stickerGroups[groupindex];
                int ilength = items.length;
                for (int itemIndex = 0; itemIndex < ilength; ++itemIndex) {
                    items[itemIndex].selectionCount = 0;
                }
            }
            selectedItems.clear();
            listener.onSelectionCleared();
        } else
            drawerLayout.openDrawer(navList);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, final View view,
            int position, long id) {
        // A new pick is refused once the total reaches the cap: baseCount 10 with 2 picks gives 12
        // >= 12, so an unselected item shows the limit dialog, while tapping a selected item
        // (count 1) still goes on to deselect it.
        if (baseCount + selectedItems.size() >= maxSelection
                && gridAdapter.items[position].selectionCount == 0) {

            AlertDialog.Builder builder = new AlertDialog.Builder(context);
            String msg = String
                    .format(getString(R.string.sticker_choose_limit),
                            maxSelection);
            builder.setMessage(msg);
            builder.setPositiveButton("OK",
                    new DialogDismissListener());
            builder.create().show();

        } else {
            // Toggles between 0 and 1, so this path never raises selectionCount above 1.
            if (gridAdapter.items[position].selectionCount == 0)
                gridAdapter.items[position].selectionCount++;
            else
                gridAdapter.items[position].selectionCount = 0;

            // Updates the tapped cell's badge in place instead of rebinding the whole grid;
            // getView applies the same rule when cells are drawn again.
            ImageView selectedBadge = (ImageView) view
                    .findViewById(R.id.image_view_item_selected);
            if (selectedBadge.getVisibility() == View.INVISIBLE
                    && gridAdapter.items[position].selectionCount == 1)
                selectedBadge.setVisibility(View.VISIBLE);
            if (selectedBadge.getVisibility() == View.VISIBLE
                    && gridAdapter.items[position].selectionCount == 0)
                selectedBadge.setVisibility(View.INVISIBLE);

            // assess selected items
            StickerItem item = gridAdapter.items[position];
            // A count other than 1 after the toggle means the item was just deselected, so the
            // first matching reference is removed.
            if (gridAdapter.items[position].selectionCount != 1) {
                // item obj is associated with selectedItems list.
                for (int i = 0; i < selectedItems.size(); ++i) {
                    if (selectedItems.get(i) == item) {
                        selectedItems.remove(i);
                        break;
                    }
                }
            } else {
                selectedItems.add(gridAdapter.items[position]);
            }
            headerText.setText(baseCount + selectedItems.size()
                    + String.format(
                            getString(
                                    R.string.sticker_items_selected),
                            maxSelection));

        }

    }
}
