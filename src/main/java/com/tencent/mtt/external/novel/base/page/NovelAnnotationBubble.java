/*
 * Shows an annotation bubble: a scrollable text box plus an arrow bitmap pointing at an anchor
 * rectangle inside a container FrameLayout. show stores the container and, only when the text or
 * rectangle changed, runs setContent. setContent measures the text with an offscreen
 * SimpleImageTextView, sizes this view's FrameLayout params and the text view, then calls
 * layoutArrow. layoutArrow picks above or below the anchor and the horizontal margins, leaving
 * arrowBelow and arrowX for dispatchDraw, which paints the arrow over the children. switchSkin
 * reloads the arrow and reruns setContent, so it relies on show having run first.
 */
package com.tencent.mtt.external.novel.base.page;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.text.TextUtils;
import android.text.method.ScrollingMovementMethod;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.tencent.mtt.base.res.ResourceUtils;
import com.tencent.mtt.external.res.ColorRes;
import com.tencent.mtt.external.res.DimenRes;
import com.tencent.mtt.external.res.DrawableRes;
import com.tencent.mtt.uifw2.base.ui.widget.SimpleImageTextView;
import com.tencent.mtt.uifw2.base.ui.widget.TextItemView;

public class NovelAnnotationBubble extends com.tencent.mtt.uifw2.base.ui.widget.QBLinearLayout {

	/**
	 * Last text shown; show compares against it to skip re-layout, and switchSkin rebuilds with
	 * it.
	 */
	private String text = "";
	//注释气泡的相对按钮的锚点
	private FrameLayout anchorView = null;
	/**
	 * Anchor being pointed at; layoutArrow subtracts anchorView.getTop() from its top and bottom
	 * but uses its left and right as they are.
	 */
	private Rect anchorRect = null;
	private TextItemView textView;
	//气泡是否显示在锚点下方,true为显示在下边
	private boolean arrowBelow = false;
	/**
	 * When null, dimension resources still reserve the arrow's space but dispatchDraw paints no
	 * arrow.
	 */
	private Bitmap arrowBitmap = null;
	private int arrowWidth;
	private int arrowHeight;
	//箭头X相对坐标
	private int arrowX;
	/**
	 * Applied to both the text view and the measuring view so the measured size matches what the
	 * text view needs.
	 */
	private int padding = ResourceUtils.getDimensionPixelSize(DimenRes.novel_annotation_padding);
	private int lineSpacing = ResourceUtils.getDimensionPixelSize(DimenRes.novel_annotation_line_spacing);
	/**
	 * [width, height] from the last measureText; the bubble is size[1] + arrowHeight tall to leave
	 * a strip for the arrow.
	 */
	private int[] size;
	private SimpleImageTextView imageTextView;	
	public NovelAnnotationBubble(Context context) {
		super(context);
		initViews();
	}
	
	/** 设置内容并初始化FrameLayout属性 */
	private void setContent(String content, Rect rect){
		// setLayoutParams must come before layoutArrow, which reads these FrameLayout params back
		// and changes their margins; anchorView must already be set by show.
		text = content;
		anchorRect = rect;
		size = this.measureText(ResourceUtils.getDimensionPixelSize(DimenRes.novel_annotation_text_size), lineSpacing, text);
		FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(size[0], size[1] + arrowHeight);
		setLayoutParams(lp);
		textView.setText(text);
		// Scroll is reset so a new annotation starts at its first line.
		textView.setScrollY(0);
		LinearLayout.LayoutParams llp = (LinearLayout.LayoutParams) textView
				.getLayoutParams();
		llp.width = size[0];
		llp.height = size[1];
		textView.setLayoutParams(llp);
		textView.setPadding(padding, padding, padding, padding);		
		layoutArrow();
	}
	
    void initViews() {  	
    	setGravity(Gravity.TOP);
    	setOrientation(LinearLayout.VERTICAL);
    	textView = new TextItemView(getContext());    
    	textView.setGravity(Gravity.LEFT);   	
        textView.setBackgroundIds(DrawableRes.novel_annotation_bg,0,0,0);
        textView.setTextSize(ResourceUtils.getDimensionPixelSize(DimenRes.novel_annotation_text_size));
        textView.setPadding(padding, padding, padding, padding);
        textView.setTextColorId(ColorRes.novel_annotation_text_color);
        textView.setLineSpacing(lineSpacing, 1.0f);
        textView.setScrollY(0);
        textView.setMovementMethod(ScrollingMovementMethod.getInstance());
        addView(textView);
        arrowBitmap = ResourceUtils.getBitmap(DrawableRes.novel_annotation_arrow);
        arrowWidth = arrowBitmap != null ?  arrowBitmap.getWidth() : ResourceUtils.getDimensionPixelSize(DimenRes.novel_annotation_arrow_width);
        arrowHeight = arrowBitmap != null ? arrowBitmap.getHeight() : ResourceUtils.getDimensionPixelSize(DimenRes.novel_annotation_arrow_height);

    }
    
    public void setTextClickListener(OnClickListener clickListener){
    	textView.setOnClickListener(clickListener);
    }
    
    public void show(FrameLayout container, Rect anchorRect, String text){
    	anchorView = container;
    	if(!TextUtils.equals(this.text, text) || this.anchorRect == null || !this.anchorRect.equals(anchorRect))
    		this.setContent(text, anchorRect);
    }
  
	/**
	 * 
	 * @param size 文字大小
	 * @param lineSpacing 行距
	 * @param text
	 * @return [width,height]
	 */
	public int[] measureText(int size, float lineSpacing, String text) {
		// A text size below 1 leaves {0, 0}. Empty text is swapped for a fixed fallback string so
		// the bubble never measures to just its padding. The probe view is created once and
		// reused, and the AT_MOST specs cap width and height at the max dimensions, so long text
		// is clipped to that box and textView scrolls.
		int result[] = { 0, 0 };
		if(size >= 1){
			if(TextUtils.isEmpty(text))
				text = "注解";
			if(imageTextView == null)
				imageTextView = new SimpleImageTextView(getContext());
			imageTextView.setTextSizePx(size);
			imageTextView.setTextContent(text);		
			imageTextView.setTextGravity(Gravity.LEFT);
			imageTextView.setTextLineSpacing(lineSpacing, 1.0f);
			imageTextView.setPadding(padding, padding, padding, padding);
			int widthMeasureSpec = MeasureSpec.makeMeasureSpec(ResourceUtils.getDimensionPixelSize(DimenRes.novel_annotation_max_width), MeasureSpec.AT_MOST);
			int heightMeasureSpec = MeasureSpec.makeMeasureSpec(ResourceUtils.getDimensionPixelSize(DimenRes.novel_annotation_max_height), MeasureSpec.AT_MOST);
			imageTextView.measure(widthMeasureSpec, heightMeasureSpec);		
			result[0] = imageTextView.getMeasuredWidth();
			result[1] = imageTextView.getMeasuredHeight();
		}
		return result;
	}

	/**
	 * 布局箭头
	 */
	public void layoutArrow(){
		// Vertical: the bubble goes above if it fits between the container's top and the anchor's
		// top, else below if it fits under the anchor; if neither fits, the previous arrowBelow
		// stays. The text view's margin then opens the arrow strip on the side facing the anchor.
		FrameLayout.LayoutParams containerParams = (FrameLayout.LayoutParams) getLayoutParams();
		int containerHeight = containerParams.height;
		int containerWidth = containerParams.width;
		int anchorWidth = anchorView.getWidth();	
		if(containerHeight <= anchorRect.top - anchorView.getTop()){
			arrowBelow = false;
		}else if(containerHeight < anchorView.getBottom() - anchorRect.bottom){
			arrowBelow = true;
		}
		LinearLayout.LayoutParams llp = (LinearLayout.LayoutParams)textView.getLayoutParams();
		if(arrowBelow){
			llp.bottomMargin = 0;
			llp.topMargin = arrowHeight;
		}else{
			llp.bottomMargin = arrowHeight;
			llp.topMargin = 0;
		}
		textView.setLayoutParams(llp);
		
		if(arrowBelow){
			containerParams.topMargin = anchorRect.bottom - anchorView.getTop();
		}else{
			containerParams.topMargin = anchorRect.top - anchorView.getTop() - containerHeight;
		}
		// Horizontal: centre the bubble on the anchor's centre, but if that would cross the
		// container's left or right edge, pin it to that edge and move the arrow instead. Example:
		// container width 1000, bubble 400, arrow 20, anchor centre 900: right half with only 100
		// px of room, so leftMargin 600 and arrowX 290, putting the arrow's centre at 900.
		int anchorX = (anchorRect.right + anchorRect.left)/2;
		if(anchorWidth >= 2*anchorX){
			if(anchorX >= containerWidth/2){
				containerParams.leftMargin = anchorX - containerWidth/2;
				arrowX = (containerWidth - arrowWidth)/2;
			}else{
				containerParams.leftMargin = 0;
				arrowX = anchorX - arrowWidth/2;
			}
		}else{
			if(anchorWidth - anchorX >= containerWidth/2){
				containerParams.leftMargin = anchorWidth - (anchorWidth - anchorX + containerWidth/2);
				arrowX = (containerWidth - arrowWidth)/2;
			}else{
				containerParams.leftMargin = anchorWidth - containerWidth;
				arrowX = containerWidth - (anchorWidth - anchorX) - arrowWidth/2;
			}
		}
		setLayoutParams(containerParams);
	}


	/**
	 * Drawn after the children so the arrow sits over the text background; below the anchor it is
	 * turned 180 degrees about its centre and placed 1 px from the top, otherwise 1 px above the
	 * bottom.
	 */
	@Override
	public void dispatchDraw(Canvas canvas) {
		super.dispatchDraw(canvas);
		if(arrowBitmap != null){
			Matrix matrix = new Matrix();
			matrix.reset();	
			FrameLayout.LayoutParams containerParams = (FrameLayout.LayoutParams) getLayoutParams();
			matrix.postRotate(this.arrowBelow ? 180 : 0, arrowBitmap.getWidth()/2, arrowBitmap.getHeight()/2);
			matrix.postTranslate(arrowX,(arrowBelow ? 1 : (containerParams.height - arrowHeight - 1)));
			canvas.drawBitmap(arrowBitmap, matrix, null);
		}
	}

	@Override
	public void switchSkin() {
		super.switchSkin();
		arrowBitmap = ResourceUtils.getBitmap(DrawableRes.novel_annotation_arrow);
		setContent(text, anchorRect);
	}
	
	
}
