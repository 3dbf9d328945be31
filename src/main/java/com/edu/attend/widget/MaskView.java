/*
 * Draws corner-bracket face frames over a camera preview. A caller hands detected faces and the
 * preview size to drawRect, which stores them and schedules a redraw. onDraw then maps each face's
 * detection box from preview coordinates to this view's coordinates, applies the mirror flags from
 * LocalSettingTool, picks a colour from the liveness result and strokes four corner brackets. The
 * landscape mapping uses the view height recorded in onSizeChanged, so layout must have happened
 * before drawRect for the frames to scale. clearRect hides the frames until the next drawRect.
 */
package com.edu.attend.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Xfermode;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.dorteto.facedetectsdk.bean.FaceBean;
import com.dorteto.facedetectsdk.common.ConfigLib;
import com.edu.attend.R;
import com.edu.attend.config.LocalSettingTool;
import com.edu.attend.domain.LocalSetting;

import java.util.List;

/**
 * 自定义视图用于绘制人脸框
 */
public class MaskView extends ImageView {
    private static final String TAG = MaskView.class.getCanonicalName();
    Paint mPaint;
    TextPaint mTextPaint;
    /**
     * Gate for onDraw: it is set by drawRect and cleared by clearRect, and nothing is drawn while
     * it is false.
     */
    boolean mDraw = false;
    /**
     * Reused for every face so onDraw allocates nothing; after a pass it holds the last face's
     * mapped box.
     */
    Rect rect = new Rect();
    Paint paint = new Paint();
    //相机预览宽高
    int widthPreview, heightPreview;
    //View的实际大小
    int viewWidth;
    //屏幕大小
    int widthScreen, heightScreen;
    RectF rectF = new RectF();
    Rect clipRect = new Rect();
    /**
     * Holds the caller's list itself, not a copy, and onDraw walks it on each redraw.
     */
    List<FaceBean> mFaceBeans;
    private int yellow;
    private int red;
    private int blue;
    /**
     * Chooses which axis mapping onDraw uses; it defaults to the landscape mapping until
     * setLandScape changes it.
     */
    private boolean landScape = true;
    Xfermode xfermode = new PorterDuffXfermode(PorterDuff.Mode.CLEAR);
    boolean isShowMask = true;
    boolean isShowHelmet = false;

    public MaskView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initPaint();
        mDraw = false;
    }

    /**
     * @param landscape true:表示相机屏幕宽度和预览宽度一致
     */
    public void setLandScape(boolean landscape) {
        this.landScape = landscape;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // These "screen" sizes are this view's own size, and they are the target of the coordinate
        // mapping and the mirror flips.
        widthScreen = w;
        heightScreen = h;
    }

    private void initPaint() {
        yellow = this.getResources().getColor(R.color.rect_yellow);
        red = this.getResources().getColor(R.color.rect_red);
        blue = this.getResources().getColor(R.color.rect_blue);
        mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mPaint.setColor(blue);
        mPaint.setStyle(Paint.Style.STROKE);
        mPaint.setStrokeWidth(6f);
        mPaint.setAlpha(180);
        mTextPaint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
        mTextPaint.setColor(blue);
        mTextPaint.setStyle(Paint.Style.FILL);
        mTextPaint.setTextSize(80);
        mTextPaint.setTextAlign(Paint.Align.CENTER);
    }

    /**
     * 绘制检测框
     */
    public void drawRect(List<FaceBean> faceBeans, int previewWidth, int previewHeight) {
        widthPreview = previewWidth;
        heightPreview = previewHeight;
        //如果相机屏幕宽度和预览宽度一致
        if (landScape) {
            // Scales the preview width to the view height while keeping the aspect ratio: a
            // 640x480 preview in a 720-high view gives 640*720/480 = 960. Before layout
            // heightScreen is 0, so viewWidth becomes 0. A previewHeight of 0 throws
            // ArithmeticException.
            viewWidth = previewWidth * heightScreen / previewHeight;
        }
        mFaceBeans = faceBeans;
        mDraw = true;
        // postInvalidate may be called from any thread, so this works from a camera callback;
        // onDraw later runs on the UI thread.
        postInvalidate();
    }

    /**
     * 清除绘制的人脸框
     */
    public void clearRect() {
        if (mDraw) {
            mDraw = false;
        }
        // invalidate must run on the UI thread, unlike postInvalidate in drawRect.
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (!mDraw) {
            return;
        }

        for (FaceBean faceBean : mFaceBeans) {
            if (faceBean == null) continue;
            float left = faceBean.mDetectBean.x0;
            float top = faceBean.mDetectBean.y0;
            float right = faceBean.mDetectBean.x1;
            float bottom = faceBean.mDetectBean.y1;
            //真实宽高和绘制View尺寸比例
            //如果相机屏幕宽度和预览宽度一致
            LocalSetting localSetting = LocalSettingTool.getLocalSetting(getContext());
            // The settings are fetched again for every face on every redraw, so mirror changes
            // show up on the next frame.
            if (landScape) {
                //根据预览宽高比例计算实际人脸框显示的坐标或者宽高
                double widthRatio = (double) viewWidth / widthPreview;
                double heightRatio = (double) heightScreen / heightPreview;
                int resultLeft = (int) (left * widthRatio);
                int resultTop = (int) (top * heightRatio);
                int resultRight = (int) (right * widthRatio);
                int resultBottom = (int) (bottom * heightRatio);

                if (localSetting.isFaceFrameHorizontalMirror()) {//水平翻转
                    // Reflects across the view width and swaps the edges so left stays at or below
                    // right: with widthScreen 1000, a left of 150 and a right of 300 become 700
                    // and 850.
                    int temp = widthScreen - resultRight;
                    resultRight = widthScreen - resultLeft;
                    resultLeft = temp;
                }
                if (localSetting.isFaceFrameVerticalMirror()) {//垂直翻转
                    int temp = heightScreen - resultBottom;
                    resultBottom = heightScreen - resultTop;
                    resultTop = temp;
                }
                rect.set(resultLeft, resultTop, resultRight, resultBottom);
            } else {
                //根据预览宽高比例计算实际人脸框显示的坐标或者宽高
                double widthRatio = (double) widthScreen / heightPreview;
                double heightRatio = (double) heightScreen / widthPreview;
                int resultLeft = (int) (left * widthRatio);
                int resultTop = (int) (top * heightRatio);
                int resultRight = (int) (right * widthRatio);
                int resultBottom = (int) (bottom * heightRatio);

                if (localSetting.isFaceFrameHorizontalMirror()) {//水平翻转
                    int temp = widthScreen - resultRight;
                    resultRight = widthScreen - resultLeft;
                    resultLeft = temp;
                }
                if (localSetting.isFaceFrameVerticalMirror()) {//垂直翻转
                    int temp = heightScreen - resultBottom;
                    resultBottom = heightScreen - resultTop;
                    resultTop = temp;
                }
                rect.set(resultLeft, resultTop, resultRight, resultBottom);
            }

            //设置绘制人脸框颜色
            if (ConfigLib.detectWithLiveness || ConfigLib.detectWithInfraredLiveness
                    || ConfigLib.doubleCameraWithInfraredLiveness) {
                // This branch applies only when some liveness mode is on. A tag of 2 draws red, 1
                // draws blue and any other value draws yellow. The colour is set on shared paints,
                // so it must be set for each face before that face is drawn.
                if (faceBean.mLiveBean.livenessTag == 2) {
                    mPaint.setColor(red);
                    mTextPaint.setColor(red);
                } else if (faceBean.mLiveBean.livenessTag == 1) {
                    mPaint.setColor(blue);
                    mTextPaint.setColor(blue);
                } else {
                    mPaint.setColor(yellow);
                    mTextPaint.setColor(yellow);
                }
            } else {
                mPaint.setColor(blue);
                mTextPaint.setColor(blue);
            }
            // The corner drawing reads the float copy, so it must be refreshed from rect for each
            // face.
            rectF.set(rect);
            drawRect(canvas);
        }
    }

    /**
     * Draws only the corners. Each corner is two round-capped strokes, each one fifth of the box
     * side: a 200x250 box gets 40 px horizontal and 50 px vertical strokes.
     */
    private void drawRect(Canvas canvas) {
        mPaint.setStrokeCap(Paint.Cap.ROUND);

        //左上角
        canvas.drawLine(rectF.left, rectF.top, rectF.left + rectF.width() / 5, rectF.top, mPaint);
        canvas.drawLine(rectF.left, rectF.top, rectF.left, rectF.top + rectF.height() / 5, mPaint);


        //右上角
        canvas.drawLine(rectF.right, rectF.top, rectF.right - rectF.width() / 5, rectF.top, mPaint);
        canvas.drawLine(rectF.right, rectF.top, rectF.right, rectF.top + rectF.height() / 5, mPaint);

        //左下角
        canvas.drawLine(rectF.left, rectF.bottom, rectF.left + rectF.width() / 5, rectF.bottom, mPaint);
        canvas.drawLine(rectF.left, rectF.bottom - rectF.height() / 5, rectF.left, rectF.bottom, mPaint);

        //右下角
        canvas.drawLine(rectF.right, rectF.bottom, rectF.right - rectF.width() / 5, rectF.bottom, mPaint);
        canvas.drawLine(rectF.right, rectF.bottom, rectF.right, rectF.bottom - rectF.height() / 5, mPaint);
    }

    private void clearRectLine(Canvas canvas) {
        clipRect.set(rect.left - 10, rect.top + rect.height() / 4, rect.right + 10, rect.bottom - rect.height() / 4);
        canvas.save();
        canvas.clipRect(clipRect);
        canvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
        canvas.restore();

        canvas.save();
        clipRect.set(rect.left + rect.width() / 4, rect.top - 10, rect.right - rect.width() / 4, rect.bottom + 10);
        canvas.clipRect(clipRect);
        canvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
        canvas.restore();
    }
}
