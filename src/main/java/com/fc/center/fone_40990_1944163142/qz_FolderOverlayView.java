/*
 * Shows an open folder's view above the widget screen and lets the user drag one shortcut out of
 * it, either deleting it or moving it out of the folder. StartShortcutDragMode adds the dragged
 * shortcut view and feeds a down event into HandleTouchEvents, and later move and up events arrive
 * through HandleTouchEvents in absolute coordinates. Move events reposition the shortcut and set
 * the trash and container flags, which onDraw reads to paint the delete strip and fade the folder
 * or its container. On release the shortcut is deleted, moved out through qz_WidgetUtils, or left
 * in the folder, and ConcludeShortcutDragMode removes the dragged view. AddFolderView and
 * SetFolderCellParams must run before a drag, because the container lookup and the hit tests read
 * what they store.
 */
package com.fc.center.fone_40990_1944163142;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.os.Build;
import android.os.Handler;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.widget.AbsoluteLayout;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

//Overlay view for a folder, on top of the widget screen.
public class qz_FolderOverlayView extends FrameLayout implements View.OnTouchListener {
    public Bitmap m_oTrashBmp = null; // Delete icon
    public Bitmap m_oTrashBmpRed = null; // Red delete icon
    public Bitmap m_oDeleteAreaBmp = null; // Delete area alert color
    public Bitmap m_oDeleteAreaBmpRed = null; // Red delete area alert color
    public Paint m_oPaint = null;
    public FrameLayout m_oFolderView = null; // Top level view of the folder
    /**
     * Alpha last applied through SetFolderAlpha; onDraw treats 1.0 as "fading not started yet",
     * and IsTouchingFolderView treats 0 as the folder being hidden.
     */
    private float m_fFolderViewAlpha = 1.0f;
    public int m_iFolderId = -1; // Folder ID
    /**
     * Folder cell rectangle in the same overlay-relative space as converted touch points, filled
     * by SetFolderCellParams.
     */
    private int m_iFolderCellX = 0;
    private int m_iFolderCellY = 0;
    private int m_iFolderCellWidth = 0;
    private int m_iFolderCellHeight = 0;
    /**
     * Converted position of the last down event, used for the 10-pixel movement threshold.
     */
    private float m_fTouchStartX = 0;
    private float m_fTouchStartY = 0;
    /**
     * Becomes true once the touch moves more than 10 pixels from the down point on either axis,
     * and stays true until the next down or the end of the drag.
     */
    public boolean m_bMoved = false; // Is shortcut being moved?
    /**
     * True while the dragged shortcut is within the top 60 pixels, which selects the red bitmaps
     * in onDraw.
     */
    public boolean m_bTrashAreaEnabled = false;
    /**
     * True while the shortcut is outside both the folder view and the folder cell; this drives the
     * folder fade and the delayed hide.
     */
    public boolean m_bContainerAreaEnabled = false;
    /**
     * Built on the first onDraw while moving and then reused, so its height keeps the container
     * offset from that first draw.
     */
    private Rect m_oDeleteAreaRect = null;
    public String m_strContainerId = null;
    public int m_iCurrentWidth = 0;
    public int m_iCurrentHeight = 0;
    public int m_iCurrentAnchorX = 0;
    public int m_iCurrentAnchorY = 0;
    /**
     * Offset from the shortcut's corner to the finger, kept so the view does not jump under the
     * touch. Example: anchor 100 and touch 130 give 30, and a later move to 200 puts the corner at
     * 170.
     */
    public int m_iDiffAnchorX = 0;
    public int m_iDiffAnchorY = 0;
    public int m_iShortcutId = -1; // Shortcut ID
    public int m_iShortcutPosition = -1;
    private qz_WidgetUtils.CustomApplicationInfo m_oAppInfo = null;
    public AbsoluteLayout m_oShortcutView = null; //  The shortcut view that is being dragged
    public boolean m_bShortcutDragEnabled = false;

    public qz_FolderOverlayView(Context n_oContext) {
        super(n_oContext);
        // FrameLayout skips onDraw by default, so without this the trash strip would never appear.
        setWillNotDraw(false);
        m_oTrashBmp = BitmapFactory.decodeResource(getResources(), R.drawable.ic_delete);
        m_oTrashBmpRed = BitmapFactory.decodeResource(getResources(), R.drawable.ic_delete_active);
        m_oDeleteAreaBmp = BitmapFactory.decodeResource(getResources(), R.drawable.red_gradient);
        m_oDeleteAreaBmpRed = BitmapFactory.decodeResource(getResources(), R.drawable.red_gradient_active);
        m_oPaint = new Paint();
    }

    //Add folder view to be shown on top of the widget screen.
    public void AddFolderView(FrameLayout n_oFolderView) {
        m_oFolderView = n_oFolderView;
        // The folder view's tag must be the container ID string and its first child's tag an
        // Integer folder ID, otherwise these casts throw.
        m_strContainerId = (String) m_oFolderView.getTag();
        m_iFolderId = (Integer) m_oFolderView.getChildAt(0).getTag();
        addView(m_oFolderView);
    }

    // Store folder's corner x, y coords and its width, height
    public void SetFolderCellParams(int n_iX, int n_iY, int n_iWidth, int n_iHeight) {
        m_iFolderCellX = n_iX;
        m_iFolderCellY = n_iY;
        m_iFolderCellWidth = n_iWidth;
        m_iFolderCellHeight = n_iHeight;
    }

    private Rect CreateDeleteAreaRect(int left, int top, int right, int bottom) {
        return new Rect(left, top, right, bottom);
    }

    public void onDraw(Canvas c) {
        int iY = 0;
        // Walks parent_id links, summing each ancestor's y until a qz_Screen is reached, then
        // scales the total to place the trash icon below the container offset; the chain must end
        // at a qz_Screen stored in gObjStoreHash.
        qz_Base oBase = Utils.gObjStoreHash.get(m_strContainerId);
        while (!(oBase instanceof qz_Screen)) {
            iY += Utils.getIntValueOfString(oBase.GetProperty("y"));
            oBase = Utils.gObjStoreHash.get(oBase.GetProperty("parent_id"));
        }
        iY = (int) (iY * Utils.g_fScaleY);
        if (m_bMoved) { // draw trash bin only while the shortcut is being moved
            // Handle trash icon drawing (init or new changes as per red area) and delete area
            if (m_oDeleteAreaRect == null)
                m_oDeleteAreaRect = CreateDeleteAreaRect(0, 0, c.getWidth(), m_oTrashBmp.getHeight() * 2 + iY);
            if (m_bTrashAreaEnabled) {
                c.drawBitmap(m_oDeleteAreaBmpRed, null, m_oDeleteAreaRect, m_oPaint);
                c.drawBitmap(m_oTrashBmpRed,
                        c.getWidth() / 2 - m_oTrashBmpRed.getWidth() / 2,
                        iY,
                        m_oPaint);
            } else {
                c.drawBitmap(m_oDeleteAreaBmp, null, m_oDeleteAreaRect, m_oPaint);
                c.drawBitmap(m_oTrashBmp,
                        c.getWidth() / 2 - m_oTrashBmp.getWidth() / 2,
                        iY,
                        m_oPaint);
            }
        }
        qz_Container oContainer = (qz_Container) Utils.gObjStoreHash.get(m_strContainerId);
        // Check if touch event is during dragging in shortcut to folder removal case
        if (m_bContainerAreaEnabled) {
            if (m_fFolderViewAlpha == 1.0f) {
                if (oContainer != null)
                    oContainer.SetContainerAlpha(1.0f);
                SetFolderAlpha(0.5f);
                StartFolderAnimation();
            }
        } else {
            SetFolderAlpha(1.0f);
            if (oContainer != null)
                oContainer.SetContainerAlpha(0.5f);
        }
    }

    public void StartShortcutDragMode(AbsoluteLayout n_oShortcutView, int n_iAnchorX, int n_iAnchorY, int n_iWidth, int n_iHeight, qz_WidgetUtils.CustomApplicationInfo n_oAppInfo, int n_iPosition) {
        // The anchor arguments are relative to the folder view, so its left and top are added.
        m_iCurrentAnchorX = m_oFolderView.getLeft() + n_iAnchorX;
        m_iCurrentAnchorY = m_oFolderView.getTop() + n_iAnchorY;
        m_iCurrentWidth = n_iWidth;
        m_iCurrentHeight = n_iHeight;
        m_oShortcutView = n_oShortcutView;
        m_oAppInfo = n_oAppInfo;
        m_iShortcutPosition = n_iPosition;
        SetShortcutViewLayoutParams();
        qz_FolderOverlayView.this.addView(m_oShortcutView);
        // Passing false makes this down event enable dragging wherever the stored global touch
        // lies.
        HandleTouchEvents(MotionEvent.ACTION_DOWN, qz_WidgetUtils.g_fTouchX, qz_WidgetUtils.g_fTouchY, false);
    }

    public void ConcludeShortcutDragMode() {
        // The flags are cleared before invalidating so the next onDraw omits the trash strip.
        m_bShortcutDragEnabled = false;
        m_bMoved = false;
        removeView(m_oShortcutView);
        invalidate();
    }

    private void SetShortcutViewLayoutParams() {
        LayoutParams oParams = new LayoutParams(m_iCurrentWidth, m_iCurrentHeight);
        oParams.gravity = Gravity.NO_GRAVITY;
        // The shortcut is placed only through its top-left margins, with no gravity.
        oParams.setMargins(m_iCurrentAnchorX, m_iCurrentAnchorY, 0, 0);
        m_oShortcutView.setLayoutParams(oParams);
    }

    public boolean onTouch(View n_oView, MotionEvent event) {
        // Returns true for any event it receives, without acting on it; dragging goes through
        // HandleTouchEvents.
        return true;
    }

    //Handle touch events on the folder view so that a particular shortcut can be dragged out of the folder or deleted
    public boolean HandleTouchEvents(int action, float n_fTouchAbsX, float n_fTouchAbsY, boolean n_bExternal) {
        // Subtracts the scaled x and y of every ancestor up to the qz_Screen to get
        // overlay-relative coordinates. Example: a container at 50,80 under a screen, with scale
        // 2, turns touch 300,400 into 200,240.
        qz_Base oBase = Utils.gObjStoreHash.get(m_strContainerId);
        int iX = 0, iY = 0;
        while (!(oBase instanceof qz_Screen)) {
            iX += Utils.getIntValueOfString(oBase.GetProperty("x"))* Utils.g_fScaleX;
            iY += Utils.getIntValueOfString(oBase.GetProperty("y"))* Utils.g_fScaleY;
            oBase = Utils.gObjStoreHash.get(oBase.GetProperty("parent_id"));
        }
        float n_fTouchX = (n_fTouchAbsX - iX);
        float n_fTouchY = (n_fTouchAbsY - iY);
        if (action == MotionEvent.ACTION_DOWN) {
            m_fTouchStartX = n_fTouchX;
            m_fTouchStartY = n_fTouchY;
            m_bMoved = false;
            // A down inside the shortcut's current bounds, or any internal down, starts dragging;
            // an external down outside only resets the start point.
            if ((n_fTouchX >= (m_iCurrentAnchorX) && n_fTouchX <= (m_iCurrentAnchorX + m_iCurrentWidth) && n_fTouchY >= m_iCurrentAnchorY && n_fTouchY <= (m_iCurrentAnchorY + m_iCurrentHeight)) || n_bExternal == false) {
                m_bShortcutDragEnabled = true;
                m_iDiffAnchorX = (int) n_fTouchX - m_iCurrentAnchorX;
                m_iDiffAnchorY = (int) n_fTouchY - m_iCurrentAnchorY;
                SetShortcutViewLayoutParams();
                invalidate();
            }
        } else if (action == MotionEvent.ACTION_UP) {
            if (m_bShortcutDragEnabled) {
                // The top 60 pixels are the delete area here and in the move branch. A release
                // elsewhere outside both the folder view and the cell moves the shortcut out;
                // otherwise nothing in the model changes.
                if (n_fTouchY <= 60) // Check if touch event is in delete area
                    DeleteShortcut();
                //Check the shortcut was released outside the folder view and the folder cell
                else if (!IsTouchingFolderView(n_fTouchX, n_fTouchY) && !IsTouchingFolderCell(n_fTouchX, n_fTouchY)) {
                    RemoveShortcutFromFolder(n_fTouchX, n_fTouchY);
                }
                m_bContainerAreaEnabled = false;
                m_bTrashAreaEnabled = false;
                ConcludeShortcutDragMode();
            }
        } else if (action == MotionEvent.ACTION_MOVE) {
            if (Math.abs(n_fTouchX - m_fTouchStartX) > 10 || Math.abs(n_fTouchY - m_fTouchStartY) > 10)
                m_bMoved = true;
            if (m_bShortcutDragEnabled) {
                // Check if touch event is in delete area
                if (n_fTouchY <= 60) {
                    m_bTrashAreaEnabled = true;
                    m_bContainerAreaEnabled = false;
                    invalidate();
                }
                // Check if touch event is during dragging in shortcut to folder removal case
                else {
                    if (!IsTouchingFolderView(n_fTouchX, n_fTouchY) && !IsTouchingFolderCell(n_fTouchX, n_fTouchY))
                        m_bContainerAreaEnabled = true;
                    else
                        m_bContainerAreaEnabled = false;
                    m_bTrashAreaEnabled = false;
                    invalidate();
                }
                // The anchor follows the finger minus the grab offset.
                m_iCurrentAnchorX = (int) n_fTouchX - m_iDiffAnchorX;
                m_iCurrentAnchorY = (int) n_fTouchY - m_iDiffAnchorY;
                SetShortcutViewLayoutParams();
                invalidate();
            }
        }
        return true;
    }

    @SuppressLint("NewApi")
    private void SetFolderAlpha(float alpha) {
        m_fFolderViewAlpha = alpha;
        // View.setAlpha is unavailable before Honeycomb, so a zero-length AlphaAnimation with
        // fillAfter holds the alpha there.
        if (android.os.Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
            AlphaAnimation animation = new AlphaAnimation(m_fFolderViewAlpha, m_fFolderViewAlpha);
            animation.setDuration(0);
            animation.setFillAfter(true);
            m_oFolderView.startAnimation(animation);
        } else
            m_oFolderView.setAlpha(m_fFolderViewAlpha);
    }
    
    //Hide the folder view after a delay if the shortcut is still dragged outside of it
    private void StartFolderAnimation() {
        // The Handler uses the calling thread's looper. After one second the folder is hidden only
        // if the shortcut is still outside; once alpha is 0, IsTouchingFolderView stops counting
        // the folder band as inside.
        Handler handler = new Handler();
        Runnable runnable = new Runnable() {
            public void run() {
                if (m_bContainerAreaEnabled) {
                    m_fFolderViewAlpha = 0.0f;
                    SetFolderAlpha(m_fFolderViewAlpha);
                }
            }
        };
        handler.postDelayed(runnable, 1000);
    }

    private boolean IsTouchingFolderCell(float n_fTouchX, float n_fTouchY) {
        // Strict comparisons, so a touch exactly on an edge counts as outside the cell.
        if (n_fTouchX > m_iFolderCellX && n_fTouchX < (m_iFolderCellX + m_iFolderCellWidth) && n_fTouchY > m_iFolderCellY && n_fTouchY < (m_iFolderCellY + m_iFolderCellHeight))
            return true;
        return false;
    }

    private boolean IsTouchingFolderView(float n_fTouchX, float n_fTouchY) {
        // Only a vertical band is tested, from the folder's top to that top plus its first child's
        // height; x is ignored.
        LinearLayout oChild = (LinearLayout) m_oFolderView.getChildAt(0);
        if (m_fFolderViewAlpha != 0 &&
                n_fTouchY > m_oFolderView.getTop() &&
                n_fTouchY < (m_oFolderView.getTop() + oChild.getHeight()))
            return true;
        return false;
    }

    private void DeleteShortcut() {
        // The shortcut is identified by container, folder ID and its position inside the folder.
        qz_WidgetUtils.DeleteShortcutFromFolder(m_strContainerId,
                m_iFolderId,
                m_iShortcutPosition);
    }

    // Move the shortcut out of the folder to the touch position
    private void RemoveShortcutFromFolder(float n_fTouchX, float n_fTouchY) {
        // Passes the app info and the overlay-relative release point so the shortcut lands where
        // it was dropped.
        qz_WidgetUtils.RemoveShortcutFromFolder(m_strContainerId,
                m_iFolderId,
                m_oAppInfo,
                m_iShortcutPosition,
                n_fTouchX,
                n_fTouchY);
    }
}
