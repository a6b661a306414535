/*
 * Shows a game overlay made of two windows added to the WindowManager: a small, semi-transparent
 * icon window (popView) and a screen-sized window (floatingView) that holds a panel and four
 * corner placements of user and close buttons. Tapping the icon briefly hides it and shows the
 * large window with the group that fits the icon's position, and any tap on the large window
 * collapses it back to the icon. Window x and y are treated as offsets from the screen centre,
 * which is why half the screen sizes from GameValue keep appearing. Bound clients reach the
 * service through FloatingBinder to call setFloatingVisible or setPanelEnabled.
 */
package com.velrobex.activity;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.os.Binder;
import android.os.IBinder;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.RelativeLayout;

import com.velrobex.common.GameValue;
import com.velrobex.function.ResourceHelper;
import com.velrobex.ifunSDK;

public class FloatingService extends Service {
    /**
     * Not assigned in this class, so it is false by default; returning false from onUnbind means
     * the system will not call onRebind for later binds.
     */
    boolean unbindAllowed;
    private WindowManager windowManager;
    private View floatingView;
    private View popView;
    private ImageButton leftTopUserButton;
    private ImageButton leftTopCloseButton;
    private ImageButton leftBottomUserButton;
    private ImageButton leftBottomCloseButton;
    private ImageButton rightTopUserButton;
    private ImageButton rightTopCloseButton;
    private ImageButton rightBottomUserButton;
    private ImageButton rightBottomCloseButton;
    private ImageButton floatingButton;
    private ImageButton popButton;
    private FloatingBinder binder = new FloatingBinder();
    private RelativeLayout popLayout;
    private RelativeLayout mainLayout;
    private RelativeLayout rightTopGroup;
    private RelativeLayout rightBottomGroup;
    private RelativeLayout leftTopGroup;
    private RelativeLayout leftBottomGroup;
    private RelativeLayout panelLayout;
    /**
     * Tracks whether the overlay is enabled, so that a repeated disable does not overwrite
     * savedPopVisibility with the already-hidden state.
     */
    private Boolean panelVisible;
    /**
     * Visibility popView had when the overlay was disabled; 0 equals View.VISIBLE. It starts at 0,
     * so enabling before any disable shows the icon.
     */
    private int savedPopVisibility;
    /**
     * Raw touch position at ACTION_DOWN, paired with startX and startY, the icon's window offsets
     * at that moment. A drag adds the finger's movement to the start offsets.
     */
    private int downX;
    private int downY;
    private int startX;
    private int startY;
    /**
     * Set when view setup throws. The public methods check it because the views are null after a
     * failure.
     */
    private Boolean initFailed;

    public IBinder onBind(Intent intent) {
        return this.binder;
    }

    public boolean onUnbind(Intent intent) {
        return this.unbindAllowed;
    }

    public void onRebind(Intent intent) {
    }

    @Override
    public void onCreate() {
        super.onCreate();
        this.panelVisible = true;
        this.initFailed = false;
        // Any exception in setup is swallowed. The service keeps running, but with no overlay, and
        // onDestroy then skips removing the nulled views.
        try {
            initFloatingViews();
            initButtons();
        } catch (Exception e) {
            this.initFailed = true;
            this.floatingView = null;
            this.popView = null;
        }
    }

    /**
     * Only the large window is affected; popView keeps its current visibility.
     */
    public void setFloatingVisible(boolean visible) {
        if (!this.initFailed.booleanValue()) {
            if (visible) {
                this.floatingView.setVisibility(View.VISIBLE);
            } else {
                this.floatingView.setVisibility(View.INVISIBLE);
            }
        }
    }

    private void initFloatingViews() {
        this.windowManager = (WindowManager) getApplicationContext().getSystemService(Context.WINDOW_SERVICE);
        final WindowManager.LayoutParams params = new WindowManager.LayoutParams();
        int layout = ResourceHelper.getResourceId(getApplication(), "layout", "floating_activity");
        this.floatingView = LayoutInflater.from(this).inflate(layout, null);
        int main = ResourceHelper.getResourceId(getApplication(), "id", "layout_floating_001");
        this.mainLayout = (RelativeLayout)this.floatingView.findViewById(main);
        this.mainLayout.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return FloatingService.this.onButtonTouch(v, event);
            }
        });
        int panelId = ResourceHelper.getResourceId(getApplication(), "id", "layout_floating_002");
        this.panelLayout = (RelativeLayout)this.floatingView.findViewById(panelId);
        int id = ResourceHelper.getResourceId(getApplication(), "id", "layout_floating_003");
        this.leftTopGroup = (RelativeLayout)this.floatingView.findViewById(id);
        id = ResourceHelper.getResourceId(getApplication(), "id", "layout_floating_003_01");
        this.leftBottomGroup = (RelativeLayout)this.floatingView.findViewById(id);
        id = ResourceHelper.getResourceId(getApplication(), "id", "layout_floating_004");
        this.rightTopGroup = (RelativeLayout)this.floatingView.findViewById(id);
        id = ResourceHelper.getResourceId(getApplication(), "id", "layout_floating_004_01");
        this.rightBottomGroup = (RelativeLayout)this.floatingView.findViewById(id);

        params.type = WindowManager.LayoutParams.TYPE_SYSTEM_ERROR;
        params.flags = 296;
        params.format = PixelFormat.RGBA_8888;
        params.flags = 40;
        // Sized to the full long-by-short screen, so the open panel's window covers the game and
        // receives every tap outside the panel.
        params.width = GameValue.getScreenLong();
        params.height = GameValue.getScreenShort();
        this.windowManager.addView(this.floatingView, params);

        int poplayout = ResourceHelper.getResourceId(getApplication(), "layout", "floating_pop");
        this.popView = LayoutInflater.from(this).inflate(poplayout, null);
        int poplayout_id = ResourceHelper.getResourceId(getApplication(), "id", "layout_floating_010");
        this.popLayout = (RelativeLayout)this.popView.findViewById(poplayout_id);
        WindowManager.LayoutParams pop_params = new WindowManager.LayoutParams();
        pop_params.type = WindowManager.LayoutParams.TYPE_SYSTEM_ERROR;
        pop_params.flags = 296;
        pop_params.format = PixelFormat.RGBA_8888;
        pop_params.flags = 40;
        // The icon is a square 15% of the scaled short side; for example, a scaled short side of
        // 1080 gives 162 px.
        pop_params.width = (int)((double)GameValue.getScaledShort() * 0.15d);
        pop_params.height = (int) ((double) GameValue.getScaledShort() * 0.15d);
        this.popView.setAlpha(0.7F);
        this.windowManager.addView(this.popView, pop_params);

        WindowManager.LayoutParams layoutParams = (WindowManager.LayoutParams)this.popView.getLayoutParams();
        int tmpX,tmpY;
        // A new LayoutParams has x equal to 0, so the first placement takes the else branch and
        // puts the icon at half the long side. For example, on a 1920-wide screen x becomes 960,
        // the right edge in centre-relative terms.
        if(pop_params.x<0){
            tmpX = -(int)((double)GameValue.getScreenLong() * 0.5f);
            pop_params.x = tmpX;
        }else{
            tmpX = (int)((double)GameValue.getScreenLong() * 0.5f);
            pop_params.x = tmpX;
        }

        if(pop_params.y < 0){
            tmpY = pop_params.y;
            // Clamps y so that at least a third of the icon stays on screen. For example, with a
            // short side of 1080 and a height of 162, y is kept within −432 to 432 (540 − 108).
            if(tmpY < (pop_params.height*2/3) - (int)((double)GameValue.getScreenShort()*0.5f)) {
                pop_params.y = (pop_params.height*2/3) - (int) ((double) GameValue.getScreenShort() * 0.5f);
            }
        }else{
            tmpY = pop_params.y;
            if(tmpY > (int)((double)GameValue.getScreenShort()*0.5f) - (pop_params.height*2/3)) {
                pop_params.y = (int) ((double) GameValue.getScreenShort() * 0.5f) - (pop_params.height*2/3);
            }
        }
        this.windowManager.updateViewLayout(this.popView, layoutParams);
    }

    /**
     * Routes every button on the large window to onButtonTouch and the icon to onPopTouch, then
     * starts in the collapsed state showing only the icon.
     */
    private void initButtons() {
        int id = ResourceHelper.getResourceId(getApplication(), "id", "floating_user");
        this.leftTopUserButton = (ImageButton) this.floatingView.findViewById(id);
        this.leftTopUserButton.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return FloatingService.this.onButtonTouch(v, event);
            }
        });
        id = ResourceHelper.getResourceId(getApplication(), "id", "floating_close");
        this.leftTopCloseButton = (ImageButton) this.floatingView.findViewById(id);
        this.leftTopCloseButton.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return FloatingService.this.onButtonTouch(v, event);
            }
        });
        id = ResourceHelper.getResourceId(getApplication(), "id", "floating_user2");
        this.leftBottomUserButton = (ImageButton) this.floatingView.findViewById(id);
        this.leftBottomUserButton.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return FloatingService.this.onButtonTouch(v, event);
            }
        });

        id = ResourceHelper.getResourceId(getApplication(), "id", "floating_user3");
        this.rightTopUserButton = (ImageButton) this.floatingView.findViewById(id);
        this.rightTopUserButton.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return FloatingService.this.onButtonTouch(v, event);
            }
        });

        id = ResourceHelper.getResourceId(getApplication(), "id", "floating_user4");
        this.rightBottomUserButton = (ImageButton) this.floatingView.findViewById(id);
        this.rightBottomUserButton.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return FloatingService.this.onButtonTouch(v, event);
            }
        });

        id = ResourceHelper.getResourceId(getApplication(), "id", "floating_close2");
        this.leftBottomCloseButton = (ImageButton) this.floatingView.findViewById(id);
        this.leftBottomCloseButton.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return FloatingService.this.onButtonTouch(v, event);
            }
        });

        id = ResourceHelper.getResourceId(getApplication(), "id", "floating_close3");
        this.rightTopCloseButton = (ImageButton) this.floatingView.findViewById(id);
        this.rightTopCloseButton.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return FloatingService.this.onButtonTouch(v, event);
            }
        });

        id = ResourceHelper.getResourceId(getApplication(), "id", "floating_close4");
        this.rightBottomCloseButton = (ImageButton) this.floatingView.findViewById(id);
        this.rightBottomCloseButton.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return FloatingService.this.onButtonTouch(v, event);
            }
        });

        id = ResourceHelper.getResourceId(getApplication(), "id", "floating_pop_btn");
        this.popButton = (ImageButton) this.popView.findViewById(id);
        this.popButton.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return FloatingService.this.onPopTouch(v, event);
            }
        });

        id = ResourceHelper.getResourceId(getApplication(), "id", "floating_btn");
        this.floatingButton = (ImageButton) this.floatingView.findViewById(id);
        this.floatingButton.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return FloatingService.this.onButtonTouch(v, event);
            }
        });

        updateGroups(false);
    }

    /**
     * Passing true shows the large window instead of the icon and makes exactly one of the four
     * groups visible. A bottom group is chosen when the icon's top edge (cY) lies below the short
     * side minus the panel height; left or right is chosen by the sign of x. Passing false shows
     * only the icon.
     */
    private void updateGroups(boolean open){
        if(open) {
            WindowManager.LayoutParams layoutParams = (WindowManager.LayoutParams)this.popView.getLayoutParams();
            // Converts the centre-relative y to a top-edge pixel. For example, y = 432 on a 1080
            // screen with a 162 icon gives 432 + 540 − 81 = 891.
            float cY = layoutParams.y + (float) ((double) GameValue.getScreenShort() * 0.5f) - (layoutParams.height * 0.5f);

            this.popView.setVisibility(View.INVISIBLE);
            this.floatingView.setVisibility(View.VISIBLE);

            if (cY > GameValue.getScreenShort() - panelLayout.getHeight()) {
                if (layoutParams.x < 0) {
                    leftTopGroup.setVisibility(View.INVISIBLE);
                    leftBottomGroup.setVisibility(View.VISIBLE);
                    rightTopGroup.setVisibility(View.INVISIBLE);
                    rightBottomGroup.setVisibility(View.INVISIBLE);
                } else {
                    leftTopGroup.setVisibility(View.INVISIBLE);
                    leftBottomGroup.setVisibility(View.INVISIBLE);
                    rightTopGroup.setVisibility(View.INVISIBLE);
                    rightBottomGroup.setVisibility(View.VISIBLE);
                }
            } else {
                if (layoutParams.x < 0) {
                    rightTopGroup.setVisibility(View.INVISIBLE);
                    leftTopGroup.setVisibility(View.VISIBLE);
                    leftBottomGroup.setVisibility(View.INVISIBLE);
                    rightBottomGroup.setVisibility(View.INVISIBLE);
                } else {
                    rightTopGroup.setVisibility(View.VISIBLE);
                    leftTopGroup.setVisibility(View.INVISIBLE);
                    leftBottomGroup.setVisibility(View.INVISIBLE);
                    rightBottomGroup.setVisibility(View.INVISIBLE);
                }
            }
        }else{
            popView.setVisibility(View.VISIBLE);
            floatingView.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Enabling restores whichever window was showing when disabled: the icon if its saved
     * visibility was VISIBLE, otherwise the large window. Disabling hides both, but only the first
     * time, guarded by panelVisible.
     */
    public void setPanelEnabled(boolean enable) {
        if (!this.initFailed.booleanValue()) {
            if (enable) {
                this.panelVisible = enable;
                if (this.savedPopVisibility == 0) {
                    popView.setVisibility(View.VISIBLE);
                } else {
                    this.floatingView.setVisibility(View.VISIBLE);
                }
            } else if (this.panelVisible) {
                this.panelVisible = enable;
                this.savedPopVisibility = this.popView.getVisibility();
                this.popView.setVisibility(View.INVISIBLE);
                this.floatingView.setVisibility(View.INVISIBLE);
            }
        }
    }

    /**
     * Moves the panel next to the icon, pinned to the left or right edge by the sign of x and
     * clamped vertically to fit the screen, then opens it. The four groups are shifted by the same
     * sX and sY as the panel so they keep their offsets from it.
     */
    private void openPanelAtIcon(View view){
        float bX, bY;
        WindowManager.LayoutParams layoutParams = (WindowManager.LayoutParams)this.popView.getLayoutParams();
        // Example: on a 1920-wide screen, an icon at x = 960 with width 162 gives cX = 960 + 960 −
        // 81 = 1839. Because x > 0, the panel's left edge becomes 1920 minus the panel width. When
        // x is exactly 0, the panel keeps its horizontal position at cX.
        float cX = layoutParams.x + (float) ((double) GameValue.getScreenLong() * 0.5f) - (layoutParams.width * 0.5f);
        float cY = layoutParams.y + (float) ((double) GameValue.getScreenShort() * 0.5f) - (layoutParams.height * 0.5f);
        bX = cX;
        bY = cY;
        if (layoutParams.x < 0) {
            bX = 0;
        } else if(layoutParams.x > 0){
            bX = GameValue.getScreenLong() - panelLayout.getWidth();
        }

        if (cY < 0) {
            bY = 0;
        } else if (cY > GameValue.getScreenShort() - panelLayout.getHeight()) {
            bY = GameValue.getScreenShort() - panelLayout.getHeight();
        }

        float sX = bX-panelLayout.getX();
        float sY = bY-panelLayout.getY();

        panelLayout.setX(bX);
        panelLayout.setY(bY);

        rightTopGroup.setX(rightTopGroup.getX()+sX);
        rightTopGroup.setY(rightTopGroup.getY()+sY);

        rightBottomGroup.setX(rightBottomGroup.getX()+sX);
        rightBottomGroup.setY(rightBottomGroup.getY()+sY);

        leftTopGroup.setX(leftTopGroup.getX()+sX);
        leftTopGroup.setY(leftTopGroup.getY()+sY);

        leftBottomGroup.setX(leftBottomGroup.getX()+sX);
        leftBottomGroup.setY(leftBottomGroup.getY()+sY);

        updateGroups(true);
    }

    private void collapseToPop(View view){
        updateGroups(false);
    }

    /**
     * Launches DialogActivity from the SDK's current activity, then hides the large window. The
     * icon was already hidden when the panel opened, so the whole overlay stays hidden until a
     * client shows it again.
     */
    private void openDialog(View view){
        Intent intent = new Intent(getApplication(), DialogActivity.class);
        intent.putExtra("kind", 1);
        ifunSDK.getActivity().startActivity(intent);
        setFloatingVisible(false);
    }

    /**
     * The view checks keep removal from running on views that were nulled after a failed setup.
     */
    public void onDestroy() {
        if(this.windowManager != null) {
            if(this.floatingView != null) {
                this.windowManager.removeView(this.floatingView);
            }

            if(this.popView != null) {
                this.windowManager.removeView(this.popView);
            }
        }

        super.onDestroy();
    }

    /**
     * With a login type of 1, a toast is shown instead of the role screen and the overlay stays
     * open.
     */
    private void openRoleInfo(View view) {
        if (GameValue.getLoginType() != 1) {
            Intent intent = new Intent(getApplication(), RoleInfoActivity.class);
            ifunSDK.getActivity().startActivity(intent);
            setFloatingVisible(false);
            return;
        }
        GameValue.showToast(this, getString(ResourceHelper.getResourceId(getApplication(), "string", "String_138")));
    }

    /**
     * Consumes every event so nothing reaches windows beneath. Buttons act only on ACTION_UP.
     */
    private boolean onButtonTouch(View view, MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_UP:
                if(view.getId()==leftTopUserButton.getId() ||
                        view.getId() == leftBottomUserButton.getId() ||
                        view.getId() == rightTopUserButton.getId() ||
                        view.getId() == rightBottomUserButton.getId()) {
                    // Each of the four user buttons leads to the same action, whichever group it
                    // sits in; likewise for the close buttons.
                    openRoleInfo(view);
                } else if(view.getId()==leftTopCloseButton.getId() ||
                        view.getId() == leftBottomCloseButton.getId() ||
                        view.getId() == rightTopCloseButton.getId() ||
                        view.getId() == rightBottomCloseButton.getId()) {
                    openDialog(view);
                } else if(view.getId()==floatingButton.getId()) {
                    collapseToPop(view);
                } else {
                    // Any other view, such as the full-screen mainLayout, also collapses the
                    // panel, so a tap anywhere outside a button closes it.
                    collapseToPop(view);
                }
                break;
        }
        return true;
    }

    /**
     * ACTION_DOWN records the start. ACTION_MOVE drags the icon once 200 ms have passed since the
     * down event. ACTION_UP either opens the panel or snaps the icon to an edge.
     */
    private boolean onPopTouch(View view, MotionEvent event) {
        WindowManager.LayoutParams params = (WindowManager.LayoutParams)this.popView.getLayoutParams();
        int mx = (int)event.getRawX();
        int my = (int)event.getRawY();
        // Time since the finger went down. Below 200 ms, a gesture counts as a tap, not a drag.
        long during = event.getEventTime() - event.getDownTime();
        // Reset to true on every event, so only the current event's duration decides between tap
        // and drag.
        Boolean isMove = true;
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                this.downX = mx;
                this.downY = my;
                this.startX = params.x;
                this.startY = params.y;
                break;
            case MotionEvent.ACTION_UP:
                // Under 200 ms the condition is true and the icon opens the panel. At 200 ms or
                // more it is false, and the release snaps the icon to an edge instead.
                if (!(during < 200 ? false : isMove)) {
                    if(view.getId()==this.popButton.getId()) {
                        openPanelAtIcon(view);
                    }
                    break;
                }

                int tmpX;
                if (params.x < 0) {
                    // tmpX is the distance from the icon's offset to the nearer left or right
                    // edge. For example, on a 1920 screen x = −700 gives 960 − 700 = 260. With a
                    // 1080 short side and y = 300, the vertical distance is 540 − 300 = 240. Since
                    // 260 > 240, the icon snaps to the bottom.
                    tmpX = (int) ((double) GameValue.getScreenLong() * 0.5f) + params.x;
                } else {
                    tmpX = (int) ((double) GameValue.getScreenLong() * 0.5f) - params.x;
                }

                int tmpY;
                // Compares the icon's distance from its nearer left or right edge with its
                // distance from its nearer top or bottom edge. If larger, it snaps vertically,
                // otherwise to the left or right edge.
                if (tmpX >
                        (params.y < 0 ?
                                ((int) ((double) GameValue.getScreenShort() * 0.5f) + params.y) :
                                ((int) ((double) GameValue.getScreenShort() * 0.5f) - params.y))) {
                    if (params.y < 0) {
                        tmpY = (int) (params.height * 0.5f) - (int) ((double) GameValue.getScreenShort() * 0.5f) - (int) (popLayout.getHeight() * 0.5f);
                    }else{
                        // Places the icon at the bottom edge: half the short side, minus half the
                        // icon height, plus half the inner popLayout height. The top-edge case
                        // mirrors this with negative values.
                        tmpY = (int) ((double) GameValue.getScreenShort() * 0.5f) - (int) (params.height * 0.5f) + (int) (popLayout.getHeight() * 0.5f);
                    }
                    params.y = tmpY;
                }else{
                    if(params.x < 0) {
                        // Puts the icon exactly on the left edge at minus half the long side,
                        // matching the initial placement rule.
                        params.x = -(int)((double)GameValue.getScreenLong() * 0.5f);
                    }else{
                        params.x = (int)((double)GameValue.getScreenLong() * 0.5f);
                    }
                }
                this.windowManager.updateViewLayout(this.popView, params);
                break;
            case MotionEvent.ACTION_MOVE:
                if (during < 200) {
                    isMove = false;
                }

                if (isMove) {
                    int dx = mx - this.downX;
                    int dy = my - this.downY;
                    // Moves the icon by the finger's total movement since ACTION_DOWN, not by the
                    // movement since the previous event, so rounding never accumulates.
                    params.x = this.startX + dx;
                    params.y = this.startY + dy;
                    this.windowManager.updateViewLayout(this.popView, params);
                    break;
                }

                break;
        }
        return true;
    }

    /**
     * Returned from onBind; getService gives bound clients direct access to this service instance.
     */
    public class FloatingBinder extends Binder {
        public FloatingBinder() {
        }

        public FloatingService getService() {
            return FloatingService.this;
        }
    }
}
