/*
 * Draws one menu cell: an icon enlarged by ICON_SCALE and centered at the top padding, and a bold
 * gray label centered near the bottom edge. The constructor calls initParams to size the cell from
 * BusOnlineApp.sWidth and the screen density, then decodes and scales the icon, which draw and
 * setShade both need.
 */
package com.menu;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.LinearGradient;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Shader;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;

import com.quavivio.app.bus.BusOnlineApp;
import com.quavivio.app.bus.util.DensityUtil;

public class RadioStateDrawable extends Drawable {

	public static final int SHADE_WHITE = 0;
	public static final int UN_SELECTED_COLOR = 2;
	public static final int SELECTED_COLOR = 11;

	private int selectedColor;
	private int unSelectedColor;
	private Shader shader;
	private Matrix matrix;
	/**
	 * Applied to both axes, so a 32×32 resource becomes 48×48.
	 */
	private float ICON_SCALE = 1.5f;
	private String label;

	private Bitmap bitmap;
	private int containerWidth;
	private int containerHeight;
	private float textSize;
	private int padding;
	private Shader textShader;
	private boolean highlight;
	Context context;

	public RadioStateDrawable(final Context context, final int resId,
			String label, boolean highlight, int index) {
		this.highlight = highlight;
		this.context = context;
		this.label = label;
		initParams();
		bitmap = BitmapFactory.decodeResource(context.getResources(), resId);
		matrix = new Matrix();
		matrix.reset();
		matrix.postScale(ICON_SCALE, ICON_SCALE);
		bitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(),
				bitmap.getHeight(), matrix, true);
	}

	public void initParams() {
		// The cell is a quarter of sWidth wide; with sWidth 1080 and density 3 this gives 270
		// wide, 162 high, text size 42 and padding 12.
		containerWidth = (int) (BusOnlineApp.sWidth / 4f);
		float density = DensityUtil.getDensity();
		containerHeight = (int) (54f * density);
		textSize = 14f * density;
		padding = (int) (4f * density);
	}

	/**
	 * Only SHADE_WHITE assigns the color fields; the other cases reuse their current values, which
	 * stay 0 (fully transparent) until SHADE_WHITE has run, and an unknown shade keeps {0, 0}.
	 */
	public void setShade(final int shade) {

		int[] colors = new int[2];

		switch (shade) {

		case SHADE_WHITE:
			colors = new int[] { 0xffffffff, 0xffffffff };
			selectedColor = 0xffffffff;
			unSelectedColor = 0xffffffff;
			break;

		case UN_SELECTED_COLOR:
			colors = new int[] { unSelectedColor, unSelectedColor };
			break;

		case SELECTED_COLOR:
			colors = new int[] { selectedColor, selectedColor };
			break;

		default:
			break;
		}

		shader = new LinearGradient(0, 0, 0, bitmap.getHeight(), colors, null,
				Shader.TileMode.MIRROR);
		// The text shader follows the highlight flag given to the constructor, not the shade
		// argument.
		if (highlight) {
			textShader = new LinearGradient(0, 0, 0, 10, new int[] { selectedColor,
					selectedColor }, null, Shader.TileMode.MIRROR);
		}else {
			textShader = new LinearGradient(0, 0, 0, 10, new int[] { unSelectedColor,
					unSelectedColor }, null, Shader.TileMode.MIRROR);
		}
		
	}

	/**
	 * Lowers the size by 0.3 per step until paint.measureText fits targetWidth and returns that
	 * size; once the size would reach 1.0 or less it returns 1.0, and a start size of 0.7 or less
	 * is returned unchanged.
	 */
	private float refitText(final String text, float textHeight, float targetWidth, Paint paint) {
		double threshold=0.7;
		double unit=0.3;
		float _bottomSize=1.0f;
		paint.setTextSize(textHeight);
		while(textHeight>threshold){
			if(paint.measureText(text)>targetWidth){
				textHeight=(float)(textHeight-unit);
				if(textHeight<=_bottomSize)
					return _bottomSize;
				paint.setTextSize(textHeight);
			}else
				return textHeight;
		}
		return textHeight;
	}

	@Override
	public void draw(Canvas canvas) {
		int width = bitmap.getWidth();
		int height = bitmap.getHeight();
		int canvasWidth = containerWidth;
		int canvasHeight = containerHeight;
		canvas.drawColor(Color.TRANSPARENT);
		Paint textPaint = new Paint();
		textPaint.setColor(Color.GRAY);
		textPaint.setStyle(Paint.Style.FILL);
		textPaint.setTextSize(textSize);
		textPaint.setTypeface(Typeface.DEFAULT);
		textPaint.setFakeBoldText(true);
		textPaint.setTextAlign(Paint.Align.LEFT);
		textPaint.setAntiAlias(true);

		
		float[] widths = new float[label.length()];
		textPaint.getTextWidths(label, widths);
		
		// Each addition truncates to int, so widths 10.6 and 10.6 sum to 20, not 21.
		int textWidth = 0;
		for (int i = 0; i < widths.length; i++) {
			textWidth = (int) (textWidth + widths[i]);
		}
		
		// The baseline sits 1.5 paddings above the bottom: 162 − 18 = 144 at density 3.
		float textHeight = canvasHeight - padding * 1.5f;// 文字底部坐标
		// The x position uses integer division, e.g. (270 − 85) / 2 = 92, while the icon below is
		// centered with float division at y = padding.
		canvas.drawText(label, (canvasWidth - textWidth) / 2, textHeight,
				textPaint);// 居中偏左打印文字

		//绘制icon
		canvas.drawBitmap(bitmap, (canvasWidth - width) / 2.0f, padding, textPaint);// 居中绘制
	}

	/**
	 * Alpha and color-filter requests are ignored.
	 */
	@Override
	public void setAlpha(int alpha) {
	}

	@Override
	public void setColorFilter(ColorFilter cf) {
	}

	@Override
	public int getOpacity() {
		// 0 is PixelFormat.UNKNOWN.
		return 0;
	}
}
