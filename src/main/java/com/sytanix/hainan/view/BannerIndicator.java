/*
 * Draws a row of page indicators for a Banner: dots of indicatorSize in color, with the current
 * page shown as a wider pill of indicatorMaxWidth in selectColor. bindWithBanner sets the count
 * and installs a page-change listener on the banner. onPageSelected stores the new position and
 * redraws. onMeasure builds the wrap-content width from the same count and sizes that onDraw uses.
 * Sizes and colors come from XML attributes and fall back to the dp defaults below.
 */
package com.sytanix.hainan.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.support.annotation.Nullable;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;

import com.sytanix.hainan.R;
import com.youth.banner.Banner;

import org.xutils.common.util.DensityUtil;

public class BannerIndicator extends View {
    private int mPosition; // 当前选中的指示器
    private int mCount; // 当前几个指示器
    private Paint selectPaint; // 选中paint
    private Paint mPaint; // 正常paint
    private float positionOffset; //偏移量
    private static final int DEFAULT_SELECT_COLOR = Color.BLACK; // 默认选中颜色
    private static final int DEFAULT_COLOR = Color.GRAY; // 默认灰色
    /**
     * These dp defaults are turned into pixels once, when the class loads.
     */
    private static final int DEFAULT_INDICATOR_PADDING = DensityUtil.dip2px(10);
    private static final int DEFAULT_INDICATOR_MAX_WIDTH = DensityUtil.dip2px(30);
    private static final int DEFAULT_INDICATOR_SIZE = DensityUtil.dip2px(10);

    private int indicatorPadding; //指示器之间的间距
    private int selectColor; // 选中颜色
    private int indicatorMaxWidth; // 选中指示器宽度
    private int indicatorSize; // 指示器大小
    private int color;
    private Banner banner;
    private final ViewPager.OnPageChangeListener mOnPageChangeListener = new ViewPager.OnPageChangeListener() {
        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            BannerIndicator.this.positionOffset = positionOffset;
        }

        @Override
        public void onPageSelected(int position) {
            BannerIndicator.this.mPosition = position;
            invalidate();
        }

        @Override
        public void onPageScrollStateChanged(int state) {
        }
    };

    public BannerIndicator(Context context) {
        this(context, null);
    }

    public BannerIndicator(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public BannerIndicator(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // initAttr has to run first, because init copies the colors it reads into the paints.
        initAttr(attrs);
        init();
    }

    private void initAttr(AttributeSet attrs) {
        TypedArray typedArray = getContext()
                .obtainStyledAttributes(attrs, R.styleable.BannerIndicator);
        try {
            indicatorPadding = typedArray.getDimensionPixelSize(R.styleable.BannerIndicator_indicatorPadding
                    , DEFAULT_INDICATOR_PADDING);
            selectColor = typedArray.getColor(R.styleable.BannerIndicator_indicatorSelectColor
                    , DEFAULT_SELECT_COLOR);
            color = typedArray.getColor(R.styleable.BannerIndicator_indicatorColor
                    , DEFAULT_COLOR);
            // The max width uses getDimensionPixelOffset, which truncates; the other sizes use
            // getDimensionPixelSize, which rounds.
            indicatorMaxWidth = typedArray.getDimensionPixelOffset(R.styleable.BannerIndicator_indicatorMaxWidth
                    , DEFAULT_INDICATOR_MAX_WIDTH);
            indicatorSize = typedArray.getDimensionPixelSize(R.styleable.BannerIndicator_indicatorPointSize
                    , DEFAULT_INDICATOR_SIZE);
        } finally {
            // Recycled in finally, so the TypedArray is released even if reading an attribute
            // throws.
            typedArray.recycle();
        }
    }

    private void init() {
        selectPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        selectPaint.setColor(selectColor);
        mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mPaint.setColor(color);
    }


    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);

        int widthSpecType = MeasureSpec.getMode(widthMeasureSpec);

        int pt = getPaddingTop();
        int pl = getPaddingLeft();
        int pr = getPaddingRight();
        int pb = getPaddingBottom();

        // One selected pill plus one dot and gap for each other indicator: max width 30 px, size
        // 10 px, padding 10 px and 5 indicators give 30 + 20 × 4 = 110 px, exactly the span onDraw
        // covers. With no indicators it is still one pill wide.
        int wrapContentWidth = indicatorMaxWidth + (indicatorSize + indicatorPadding)
                * (Math.max(0, mCount - 1));
        // Only AT_MOST (wrap_content) uses the computed width; other modes take the spec's size.
        // The height is always one indicator plus vertical padding.
        if (widthSpecType == MeasureSpec.AT_MOST) {
            setMeasuredDimension(wrapContentWidth + pl + pr,
                    indicatorSize + pt + pb);
        } else {
            setMeasuredDimension(width, indicatorSize + pt + pb);
        }
    }

    public void bindWithBanner(int mCount, Banner banner) {
        // A null banner is ignored and leaves any earlier binding in place.
        if (banner == null) {
            return;
        }

        this.mCount = Math.max(0, mCount);
        this.banner = banner;
        banner.setOnPageChangeListener(mOnPageChangeListener);
        // The count changes the wrap-content width, so a new measure is requested.
        requestLayout();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int top = getPaddingTop();
        int left = getPaddingLeft();
        float lastRight = left;
        for (int i = 0; i < mCount; i++) {
            float mRight;
            // A position outside 0..mCount-1 leaves every indicator unselected.
            if (mPosition == i) {
                mRight = lastRight + indicatorMaxWidth;
            } else {
                mRight = lastRight + indicatorSize;
            }
            RectF rectF = new RectF(lastRight, top, mRight, top + indicatorSize);
            // A corner radius of half the size makes each dot a circle and rounds the ends of the
            // selected pill.
            canvas.drawRoundRect(rectF,
                    indicatorSize * 0.5f, indicatorSize * 0.5f,
                    mPosition == i ? selectPaint : mPaint);
            // No gap follows the last indicator, which matches the mCount - 1 gaps counted in
            // onMeasure.
            lastRight = mRight + (i == mCount - 1 ? 0 : indicatorPadding);
        }
    }
}
