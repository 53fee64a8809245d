/*
 * Shows an 80 by 80 cell paint-by-number picture. A grayscale copy of the chosen image is the
 * backdrop, each unfilled cell carries the 1-based number of its color in the palette, and
 * touching cells of the selected color fills them with that color. Callers load an image with
 * setSelectedImage and a palette with setColorPalette, then call loadBlocks once the view has a
 * width, because cells, cell sizes and paints all come from getWidth(). Panning goes through a
 * GestureDetector, pinch zoom through a ScaleGestureDetector, and cell hits are tested directly,
 * all sharing one transform matrix whose scale zoomScale tracks. Zooming past twice the start
 * raises the alpha of numbers and grid lines, and a BlockListener hears how far the selected color
 * is filled.
 */
package com.valnelin.namecoloring.view;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.support.v4.graphics.ColorUtils;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;

import com.valnelin.namecoloring.model.Line;
import com.valnelin.namecoloring.model.OnSizeChangedListener;
import com.valnelin.namecoloring.model.Region;
import com.valnelin.namecoloring.drawing.ShapeTool;
import com.valnelin.namecoloring.util.BitmapUtil;
import com.valnelin.numbercoloring.R;

import java.util.ArrayList;
import java.util.HashSet;

public class NumberDrawingView extends View
		implements GestureDetector.OnGestureListener, ScaleGestureDetector.OnScaleGestureListener {

	/**
	 * Row and column of the cell hit by the last down event inside the grid; ShapeTool drags start
	 * from this cell.
	 */
	private int lastTouchRow;

	private int lastTouchCol;

	public void setDropperCallBack(DropperCallback dropperCallback) {
		this.dropperCallback = dropperCallback;
	}

	/**
	 * Bitmap holder; onDraw draws the first layer's bitmap and getNumberedBitmap reads the second.
	 */
	public static class Layer {

		public boolean visible = true;

		public Bitmap bitmap;

		public Layer() {
		}

		public Layer(Bitmap bitmap) {
			super();
			this.bitmap = bitmap;
		}
	}

	public interface DropperCallback {
	}

	/**
	 * Only Normal and ShapeTool change what a touch does in onTouchEvent; the other modes fall to
	 * the switch default and do nothing there. Erasing in Normal mode is chosen by eraserModeOn
	 * instead.
	 */
	public enum Mode {
		Normal, Eraser, Fill, Dropper, ShapeTool
	}

	public ArrayList<Layer> getLayers() {
		return layers;
	}

	public int getSelectedColor() {
		return selectedColor;
	}

	public void setSelectedColor(int selectedColor) {
		this.selectedColor = selectedColor;
	}

	public Mode getMode() {
		return mode;
	}

	public void setMode(Mode mode) {
		this.mode = mode;
	}

	public ShapeTool getShapeTool() {
		return shapeTool;
	}

	public void setShapeTool(ShapeTool shapeTool) {
		this.shapeTool = shapeTool;
	}

	public int getCurrentLayer() {
		return currentLayer;
	}

	/**
	 * Only changes which layer getCurrentlayerBitmap returns; onDraw always draws layer 0.
	 */
	public void setCurrentLayer(int currentLayer) {
		this.currentLayer = currentLayer;
		invalidate();
	}

	public boolean isShowGrid() {
		return showGrid;
	}

	/**
	 * Grid lines are drawn only after setupDrawing has created gridPaint, and with the overlay
	 * alpha, so they stay invisible until the zoom passes 2x.
	 */
	public void setShowGrid(boolean showGrid) {
		this.showGrid = showGrid;
		invalidate();
	}

	private Paint strokePaint, layerPaint, overlayPaint;
	private RectF contentRect;
	private Bitmap checkerBitmap;
	private ArrayList<Layer> layers = new ArrayList<Layer>();
	private int selectedColor = Color.YELLOW;
	private Mode mode = Mode.Normal;
	private DropperCallback dropperCallback;
	private ShapeTool shapeTool;
	private int currentLayer = 0;
	private Rect hitRect = new Rect();
	private Matrix transform = new Matrix();
	private float zoomScale = 1.0f;
	/**
	 * gridCols and gridRows fix the 80 by 80 grid; cellWidth and cellHeight are whole pixels,
	 * getWidth() / 80, set by setupDrawing.
	 */
	private int gridCols, gridRows, cellWidth, cellHeight;
	private Point[] gridPoints;
	private boolean showGrid;
	/**
	 * Time of the last accepted down or move inside the grid; -1 means single-finger moves are
	 * ignored, which is set whenever a second pointer appears.
	 */
	private long lastTouchTime = -1L;
	private static final long touchIntervalMs = 60L;
	private ScaleGestureDetector scaleDetector;
	private GestureDetector gestureDetector;
	/**
	 * Bounds on zoomScale, the scale relative to the fitted content; the view starts at 0.98, just
	 * under minScale.
	 */
	private float minScale = 1.0f;
	private float maxScale = 10.0f;
	/**
	 * overlayAlpha is applied to numbers and grid lines; layerAlpha is its complement, worked out
	 * during zoom.
	 */
	private int overlayAlpha = 0;
	private int layerAlpha = 255;
	/**
	 * Size in pixels of one cell in content coordinates, getWidth() / 80 with integer division,
	 * e.g. 13 for a 1080 px wide view.
	 */
	private float cellSize;

	/// color block data
	private int[] imagePixels;

	private Paint fillPaint;
	private Paint gridPaint;
	private boolean drawModeOn = true;
	private boolean eraserModeOn;
	/**
	 * Pixels of the grayscale 80 by 80 image, row-major like imagePixels; drawBlocks reads their
	 * red channel as brightness.
	 */
	private int[] grayPixels;
	/**
	 * Palette colors in list form; a color's displayed number is its index here plus one.
	 */
	private ArrayList<Integer> colorList = new ArrayList<Integer>();
	private TextPaint textPaint;
	/**
	 * Set to white by setupDrawing; white cells never get a number or a recorded color.
	 */
	private int noColor;
	private int transparentColor = Color.argb(0, 0, 0, 0);
	/**
	 * 6400 cells indexed row * 80 + column, each with pixel bounds, a fill state (0 empty, 1
	 * filled) and the color recorded for it.
	 */
	private Region[] blocks;
	private int viewWidth;
	private int viewHeight;
	private ArrayList<Line> gridLines = new ArrayList<Line>();
	private HashSet<Integer> colorPalette;
	private OnSizeChangedListener viewLoadListener;
	private BlockListener blockListener;
	/**
	 * Holds a color value: it is compared with imagePixels entries and block colors, and its
	 * displayed number comes from colorList.
	 */
	private int selectedNumber;
	/**
	 * Drives startAutoZoom: each message zooms in one step and reposts itself 100 ms later while
	 * zoomScale is under half of maxScale, so the loop ends once the zoom reaches 5.
	 */
	private Handler handler = new Handler(new Handler.Callback() {

		@Override
		public boolean handleMessage(Message msg) {
			if (zoomScale < (maxScale / 2)) {
				zoomIn();
				handler.sendEmptyMessageDelayed(0, 100);
			}
			return true;
		}
	});

	public NumberDrawingView(Context context) {
		super(context);
		initView();
	}

	public NumberDrawingView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView();
	}

	/**
	 * Restores zoom limits and alphas and refits the content; centerContent sets zoomScale again,
	 * to 0.98, overriding the 1.0 assigned here.
	 */
	public void resetTransform() {
		minScale = 1.0f;
		maxScale = 10.0f;
		overlayAlpha = 0;
		layerAlpha = 255;
		zoomScale = 1.0f;
		layerPaint.setAlpha(layerAlpha);
		overlayPaint.setAlpha(overlayAlpha);
		centerContent();
	}

	/**
	 * When called from a constructor the view has no size yet and contentRect is empty, so the
	 * transform set here is replaced when onSizeChanged calls updateGeometry.
	 */
	private void initView() {

		scaleDetector = new ScaleGestureDetector(getContext(), this);
		gestureDetector = new GestureDetector(getContext(), this);

		setWillNotDraw(false);

		strokePaint = new Paint();
		strokePaint.setAntiAlias(true);
		strokePaint.setStyle(Paint.Style.STROKE);
		strokePaint.setStrokeWidth(1);
		strokePaint.setColor(Color.DKGRAY);

		layerPaint = new Paint();
		layerPaint.setAntiAlias(true);
		overlayPaint = new Paint();
		overlayPaint.setAntiAlias(true);
		layerPaint.setAlpha(layerAlpha);
		overlayPaint.setAlpha(overlayAlpha);

		contentRect = new RectF(0, 0, 0, 0);

		gridCols = 80;
		gridRows = 80;

		// Points are stored column-major at i * gridRows + j, unlike blocks and the pixel arrays,
		// which are row-major.
		gridPoints = new Point[gridCols * gridRows];
		for (int i = 0; i < gridCols; i++) {
			for (int j = 0; j < gridRows; j++)
				gridPoints[i * gridRows + j] = new Point(i, j);
		}

		createCheckerBitmap();

		resetTransform();

		// feed the gesture detector a synthetic up event
		long downTime = SystemClock.uptimeMillis();
		long eventTime = downTime + 100;
		int metaState = 0;

		MotionEvent simEvent = MotionEvent.obtain(downTime, eventTime, MotionEvent.ACTION_UP, 0, 0, metaState);

		gestureDetector.onTouchEvent(simEvent);
	}

	/**
	 * Builds a 160 by 160 bitmap, two pixels per cell each way, in near-white at alpha 200; odd
	 * rows mark odd columns and even rows even columns in light gray, giving a one-pixel
	 * checkerboard.
	 */
	public void createCheckerBitmap() {
		checkerBitmap = Bitmap.createBitmap(gridCols * 2, gridRows * 2, Bitmap.Config.ARGB_8888);
		checkerBitmap.eraseColor(ColorUtils.setAlphaComponent(Color.WHITE, 200));
		for (int i = 0; i < gridCols; i++)
			for (int j = 0; j < gridRows * 2; j++) {
				if (j % 2 != 0) {
					checkerBitmap.setPixel(i * 2 + 1, j, Color.argb(200, 220, 220, 220));
				} else {
					checkerBitmap.setPixel(i * 2, j, Color.argb(200, 220, 220, 220));
				}
			}
	}

	/**
	 * Every down event reaches the gesture detector, so a later scroll has a starting point even
	 * though moves are rate limited below; the scale detector sees every event.
	 */
	@Override
	public boolean onTouchEvent(MotionEvent event) {

		if (event.getAction() == MotionEvent.ACTION_DOWN)
			gestureDetector.onTouchEvent(event);
		scaleDetector.onTouchEvent(event);

		if (event.getAction() == MotionEvent.ACTION_UP && getMode() == NumberDrawingView.Mode.ShapeTool)
			getShapeTool().finish(this);

		// With two or more pointers only zoom and pan apply, and clearing lastTouchTime blocks
		// single-finger moves until the next down inside the grid.
		if (event.getPointerCount() > 1) {
			lastTouchTime = -1L;
			gestureDetector.onTouchEvent(event);
			return true;
		}

		float x = event.getX();
		float y = event.getY();

		float[] currentTransform = new float[9];
		float gridX, gridY;

		transform.getValues(currentTransform);

		// The on-screen bounds of the content come from the matrix translation plus the content
		// size times zoomScale, which relies on zoomScale matching the matrix scale.
		float width = contentRect.width() * zoomScale;
		float height = contentRect.height() * zoomScale;
		float left = currentTransform[Matrix.MTRANS_X];
		float top = currentTransform[Matrix.MTRANS_Y];
		float right = left + width;
		float bottom = top + height;

		hitRect.set((int) left, (int) top, (int) right, (int) bottom);

		if (!hitRect.contains((int) x, (int) y))
			return true;

		// Maps the touch to a cell by its fraction of the scaled width, e.g. width 784 and x 392
		// px right of the left edge gives 0.5 * 80, column 40.
		gridX = (int) (((x - hitRect.left)) / width * gridCols);
		gridY = (int) ((y - hitRect.top) / height * gridRows);

		Point gridPoint = new Point((int) gridX, (int) gridY);

		// Move events reach the gesture detector at most once every touchIntervalMs and only after
		// a down event inside the grid has set lastTouchTime; each passed move sets it again, which
		// throttles scrolling.
		if (event.getAction() == MotionEvent.ACTION_MOVE) {
			if (lastTouchTime != -1L && (System.currentTimeMillis() - lastTouchTime) <= touchIntervalMs)
				return true;
			else if (lastTouchTime == -1L)
				return true;
			gestureDetector.onTouchEvent(event);
			lastTouchTime = System.currentTimeMillis();
		}

		// This guards the array indexing in the switch below.
		if (!isInBounds(gridPoint))
			return true;
		// Only a down event inside the grid records the start cell and arms move handling.
		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			lastTouchRow = gridPoint.y;
			lastTouchCol = gridPoint.x;
			lastTouchTime = System.currentTimeMillis();
		}

		// In ShapeTool mode each move between down and up drags the shape from the down cell to
		// the current cell and skips filling; getShapeTool() must be non-null in this mode.
		if (getMode() == Mode.ShapeTool && lastTouchCol != -1
				&& event.getAction() != MotionEvent.ACTION_UP && event.getAction() != MotionEvent.ACTION_DOWN) {
			if (!getShapeTool().isDone())
				getShapeTool().drag(this, lastTouchCol, lastTouchRow, gridPoint.x, gridPoint.y);

			return true;

		}

		// Filling happens on down events only; moves pan the view instead of painting.
		if (event.getAction() == MotionEvent.ACTION_DOWN) {

			switch (getMode()) {
			case Normal:

				if (event.getAction() == MotionEvent.ACTION_DOWN || event.getAction() == MotionEvent.ACTION_UP
						|| event.getAction() == MotionEvent.ACTION_MOVE) {
					if (blocks != null && blocks.length > 0) {
						// Same row-major position as imagePixels and blocks use, e.g. row 2,
						// column 5 gives 165.
						int index = gridPoint.y * 80 + gridPoint.x;
						Region region = getBlockAt((int) gridX, (int) gridY);
						if (isDrawModeOn()) {
							// Eraser mode returns a matching cell to state 0, so it shows its
							// number again.
							if (isEraserModeOn()) {
								if (imagePixels[index] == selectedNumber) {
									region.setFillState(0);
								}
							} else {
								// only blocks of the selected number's color get filled
								if (imagePixels[index] == selectedNumber) {
									region.setFillState(1);
								}
							}

							// The listener is told on every down in draw mode, even when the
							// touched cell did not change.
							notifyBlockListener();
						}
						break;
					}
				}
			default:
				break;
			}
		}
		invalidate();
		return true;
	}

	/**
	 * Row-major indexing with a fixed width of 80, so callers must pass a cell that passed
	 * isInBounds.
	 */
	private Region getBlockAt(int gridX, int gridY) {
		return blocks[(gridY * 80) + gridX];
	}

	private boolean isInBounds(Point cell) {
		return !(cell.x < 0 || cell.x > gridCols - 1 || cell.y < 0 || cell.y > gridRows - 1);
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {

	}

	/**
	 * Everything is drawn in content coordinates through the transform: the grayscale layer
	 * stretched over contentRect, then the cells, then grid lines. Cells are skipped until
	 * loadBlocks and setSelectedImage have both run.
	 */
	@Override
	protected void onDraw(Canvas canvas) {

		canvas.concat(transform);

		if (layers.size() > 0 && (layers.get(0).bitmap != null && !layers.get(0).bitmap.isRecycled())) {
			canvas.drawBitmap(layers.get(0).bitmap, null, contentRect, layerPaint);
		}
		if (blocks != null && imagePixels != null) {
			drawBlocks(canvas, false);
		}
		if (isShowGrid() && gridPaint != null) {
			drawGridLines(canvas);
		}
	}

	private void drawGridLines(Canvas canvas) {

		gridPaint.setAlpha(overlayAlpha);
		if (gridLines.size() > 0) {
			for (Line line : gridLines) {
				if (line != null)
					canvas.drawLine(line.getStartX(), line.getStartY(), line.getEndX(), line.getEndY(), gridPaint);
			}
		}

	}

	/**
	 * With isForSave the numbers are skipped, but cell colors are still recorded and filled cells
	 * still drawn.
	 */
	private void drawBlocks(Canvas canvas, boolean isForSave) {

		textPaint.setAlpha(overlayAlpha);
		int size = blocks.length;
		for (int i = 0; i < size; i++) {

			Region region = blocks[i];

			// State 0 shows the cell's number over the grayscale backdrop; state 1 covers the cell
			// with its color.
			switch (region.getFillState()) {
			case 0:

				int cellColor = imagePixels[i];
				// Brightness is the red channel of the gray pixel, e.g. 0xFF404040 gives 64, below
				// 100, so the number is white.
				int brightness = (grayPixels[i] >> 16) & 0xFF;
				if (brightness < 100) {
					textPaint.setColor(noColor);
				} else {
					textPaint.setColor(transparentColor);
				}

				// setColor replaced the alpha, so it is set again; with transparentColor this
				// yields black text at overlayAlpha, so bright cells get black numbers and dark
				// cells white ones.
				textPaint.setAlpha(overlayAlpha);
				// The displayed number is the 1-based position of the color in colorList; a color
				// not in the list gives 0, and such a cell records no color and gets no number.
				int number = colorList.indexOf(cellColor) + 1;

				if (cellColor != noColor && number != 0) {
					// remember the block's color
					region.setColor(cellColor);
					// and if not for saving then draw number
					if (!isForSave) {
						// Centres the text in the cell and puts its baseline a third of a cell
						// above the bottom edge.
						float textWidth = textPaint.measureText(number + "");
						canvas.drawText(number + "",
								region.getBounds().left + (cellWidth / 2) - (textWidth / 2f),
								region.getBounds().bottom - cellHeight / 3, textPaint);
					}
				}
				break;
			case 1:
				// touched blocks are filled with their color
				fillPaint.setColor(region.getColor());
				canvas.drawRect(region.getBounds(), fillPaint);
				break;
			default:
				break;
			}
		}
	}

	/**
	 * Renders numbers into a square bitmap twice the view width, painting each cell white only
	 * when the grid is shown and reading cell colors from the second layer, which only the
	 * resource overload of setSelectedImage creates. Numbers count in the palette's iteration
	 * order, the order colorList was copied in, and white cells stay blank.
	 */
	private Bitmap getNumberedBitmap() {
		int width = getWidth() *2;
		int height = getWidth()*2;
		int cellW = width / 80;
		int cellH = height / 80;
		Bitmap resultBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);

		Paint paint = new Paint();
		paint.setStyle(Paint.Style.FILL_AND_STROKE);
		paint.setColor(Color.WHITE);
		paint.setStrokeWidth(1);
		 
		TextPaint numberPaint=new TextPaint();
		float numberTextSize= spToPx(4f);
		numberPaint.setTextSize(numberTextSize);
		numberPaint.setColor(Color.BLACK);
		numberPaint.setAntiAlias(true);
		numberPaint.setDither(true);
		numberPaint.setTypeface(Typeface.SANS_SERIF);

		int[] blockPixels = new int[6400];
		layers.get(1).bitmap.getPixels(blockPixels, 0, 80, 0, 0, 80, 80);
		
		Canvas canvas = new Canvas(resultBitmap);
		for (int i = 0; i < 80; i++) {
			for (int j = 0; j < 80; j++) {
				if (isShowGrid()) {
					canvas.drawRect((i * cellW), (j * cellH),(i * cellW) + cellW, (j * cellH) + cellH, paint);
				}
				int cellColor = blockPixels[(j * 80) + i];
				if (cellColor == Color.WHITE)
					continue;
				int count = 1;
				for (Integer color : colorPalette) {
					if (cellColor == color) {
						canvas.drawText(count + "", i * cellW + (cellW / 4), ((j + 1) * cellH) - (cellH / 4), numberPaint);
						break;
					}
					count++;
				}

			}

		}
		return resultBitmap;
	}

	/**
	 * Fills every cell whose recorded color equals the selected color; colors are recorded by
	 * drawBlocks and applyBlockStates, so only cells already passed through one of them are
	 * matched.
	 */
	public void fillSelectedNumber() {
		if (drawModeOn) {
			
			if (blocks != null && blocks.length > 0) {
				
				for (Region block : blocks) {
					if (selectedNumber == block.getColor()) {
						block.setFillState(1);
					}
				}
			}
			notifyBlockListener();
			invalidate();
		}
	}

	/**
	 * Counts the selected color's cells and how many are filled; with no matching cells both
	 * counts are 0, which reports finished. The number sent is 0 when the color is not in
	 * colorList.
	 */
	private void notifyBlockListener() {
		if (blockListener != null) {
			boolean isFinished = false;
			int totalCount = 0;
			int filledCount = 0;
			if (blocks != null && blocks.length > 0) {
				for (Region block : blocks) {
					if (selectedNumber == block.getColor()) {
						totalCount++;
					}
					if (selectedNumber == block.getColor() && block.getFillState() == 1) {
						filledCount++;
					}
				}
			}
			isFinished = totalCount == filledCount;
			int num = colorList.indexOf(selectedNumber) + 1;
			blockListener.onBlockUpdated(num, isFinished);
		}
	}

	/**
	 * Draws the grayscale layer and the filled cells, without numbers, on white into a square as
	 * wide as the view, ignoring the current zoom and pan. Layer 0 must hold a bitmap.
	 */
	public Bitmap getSaveBitmap() {

		int width = getWidth();
		int height = getWidth();
		Bitmap image = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		Canvas c = new Canvas(image);

		Matrix drawTransform = new Matrix();

		// Centres the content: a 1080 px view with 1040 px content gets a 20 px offset each way,
		// and the scale of 1 about the centre below leaves that unchanged.
		float left = (width - contentRect.width()) / 2;
		float top = (height - contentRect.height()) / 2;

		drawTransform.postTranslate(left, top);

		int widthCenter = width / 2;
		int heightCenter = height / 2;

		drawTransform.postTranslate(-widthCenter, -heightCenter);
		drawTransform.postScale(1.0f, 1.0f);
		drawTransform.postTranslate(widthCenter, heightCenter);

		c.concat(drawTransform);

		c.drawColor(Color.WHITE);

		if (layers.size() > 0) {
			c.drawBitmap(layers.get(0).bitmap, null, contentRect, layerPaint);
		}

		if (blocks != null) {
			drawBlocks(c, true);
		}
		return image;
	}

	public Region[] getBlocks() {
		return blocks;
	}

	/**
	 * Call after the view has a width and after setColorPalette, since setupDrawing copies the
	 * palette into colorList; each call replaces all cells with empty ones.
	 */
	public void loadBlocks() {
		blocks = createBlocks();
		setupDrawing();
		invalidate();
	}

	private void setupDrawing() {

		viewWidth = getWidth();
		// The height also takes the width, keeping cells square.
		viewHeight = getWidth();
		cellWidth = viewWidth / 80;
		cellHeight = viewHeight / 80;

		gridPaint = new Paint();
		gridPaint.setStyle(Paint.Style.STROKE);
		gridPaint.setColor(Color.BLACK);
		gridPaint.setStrokeWidth(1);

		fillPaint = new Paint();
		fillPaint.setStyle(Paint.Style.FILL_AND_STROKE);
		fillPaint.setStrokeWidth(1);

		textPaint = new TextPaint();
		textPaint.setTextSize(spToPx(getResources().getInteger(R.integer.txt_size)));
		textPaint.setColor(Color.BLACK);
		textPaint.setAntiAlias(true);
		textPaint.setDither(true);
		textPaint.setTypeface(Typeface.SANS_SERIF);
		textPaint.setAlpha(overlayAlpha);

		// An empty or missing palette leaves the previous colorList in place.
		if (colorPalette != null && colorPalette.size() > 0) {
			colorList = new ArrayList<Integer>(colorPalette);
		}
		noColor = Color.WHITE;
	}

	/**
	 * Cell bounds are in whole view pixels, e.g. width 1080 gives 13 px cells covering 1040 px;
	 * they line up with contentRect because updateGeometry uses the same division.
	 */
	private Region[] createBlocks() {
		int width = getWidth();
		int height = getWidth();
		int cellW = width / 80;
		int cellH = height / 80;
		Region[] colorBlock = new Region[6400];
		for (int i = 0; i < 80; i++) {
			for (int j = 0; j < 80; j++) {
				colorBlock[(j * 80) + i] = new Region(new Rect((i * cellW), (j * cellH), (i * cellW) + cellW,
						(j * cellH) + cellH), 0);
			}
		}
		return colorBlock;
	}

	/**
	 * The result is truncated to whole pixels before being returned as a float.
	 */
	private float spToPx(float sp) {
		return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, sp, getResources().getDisplayMetrics());
	}

	@Override
	protected void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);

	}

	/**
	 * Zero sizes are ignored. The listener runs before contentRect and grid lines are recomputed
	 * for the new width.
	 */
	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		if (w > 0 && h > 0) {
			if (viewLoadListener != null) {
				viewLoadListener.onSizeChanged(w, h);
			}
			updateGeometry();
		}
		super.onSizeChanged(w, h, oldw, oldh);
	}

	public void setViewLoadListener(OnSizeChangedListener viewLoadListener) {
		this.viewLoadListener = viewLoadListener;
	}

	private void updateGeometry() {
		// Integer division happens before widening to float, so contentRect is a whole number of
		// pixels and may be narrower than the view.
		cellSize = getWidth() / 80;

		// get bounds
		contentRect.set(0, 0, cellSize * gridCols, cellSize * gridRows);

		centerContent();

		buildGridLines();

	}

	/**
	 * Builds gridCols + 1 vertical and gridRows + 1 horizontal lines, 162 in all, in content
	 * coordinates so the transform moves them with the picture.
	 */
	private void buildGridLines() {
		gridLines.clear();
		for (int x = 0; x < gridCols + 1; x++) {
			float lineX = contentRect.left + (x * cellSize);
			Line line = new Line(lineX, contentRect.top, lineX, contentRect.bottom);
			gridLines.add(line);
		}

		for (int y = 0; y < gridRows + 1; y++) {
			float lineY = contentRect.top + (y * cellSize);
			Line line = new Line(contentRect.left, lineY, contentRect.right, lineY);
			gridLines.add(line);
		}
	}

	@Override
	public boolean onDown(MotionEvent e) {
		return false;
	}

	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
		return false;
	}

	@Override
	public void onLongPress(MotionEvent e) {

	}

	/**
	 * Pans by moving the matrix opposite to the scroll distance; only down events and throttled
	 * moves reach here.
	 */
	@Override
	public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {

		transform.postTranslate(-distanceX, -distanceY);
		invalidate();
		return true;
	}

	@Override
	public void onShowPress(MotionEvent e) {

	}

	@Override
	public boolean onSingleTapUp(MotionEvent e) {
		return false;
	}

	@Override
	public boolean onScale(ScaleGestureDetector detector) {

		float scaleFactor = detector.getScaleFactor();
		// Accepts a scale step only if the new zoom stays at most maxScale and, when zooming out,
		// above minScale (the 0.98 start sits below it); a rejected step leaves the matrix unchanged.
		if ((scaleFactor > 1 || zoomScale * scaleFactor > minScale) && zoomScale * scaleFactor <= maxScale) {

			zoomScale *= scaleFactor;

			// scale transform
			Matrix drawTransform = new Matrix();
			float focusX = detector.getFocusX();
			float focusY = detector.getFocusY();
			drawTransform.postTranslate(-focusX, -focusY);
			drawTransform.postScale(detector.getScaleFactor(), detector.getScaleFactor());
			drawTransform.postTranslate(focusX, focusY);
			transform.postConcat(drawTransform);
			// Above 2x zoom the overlay alpha is 7.65 times the zoom percent, clamped to 0..255,
			// e.g. zoomScale 2.5 gives 25 percent, overlay 191 and layer 64; from about 3.34 the
			// overlay stays at 255. At or below 2x numbers and grid lines are hidden.
			float zoomPercent = (zoomScale / maxScale) * 100;
			if (zoomPercent > 20) {
				overlayAlpha = (int) (zoomPercent * 255f * 3f) / 100;
				layerAlpha = 255 - overlayAlpha;
				overlayAlpha = overlayAlpha > 0 ? overlayAlpha : 0;
				layerAlpha = layerAlpha > 0 ? layerAlpha : 0;
				overlayAlpha = overlayAlpha <= 255 ? overlayAlpha : 255;
				layerAlpha = layerAlpha <= 255 ? layerAlpha : 255;
			} else {
				overlayAlpha = 0;
				layerAlpha = 255;
			}

			overlayPaint.setAlpha(overlayAlpha);
			invalidate();
		}
		return true;
	}

	@Override
	public boolean onScaleBegin(ScaleGestureDetector detector) {
		return true;
	}

	@Override
	public void onScaleEnd(ScaleGestureDetector detector) {

	}

	/**
	 * Fits the content at 0.98 of its size: it is moved to the horizontal centre and a third of
	 * the free space down, then scaled about the view centre. A 1080 by 1920 view with 1040 px
	 * content is translated by 20 and about 293 before the scale.
	 */
	private void centerContent() {
		zoomScale = 1.0f;
		transform.reset();
		zoomScale -= 0.02f;
		Matrix drawTransform = new Matrix();
		drawTransform.postTranslate((getWidth() - contentRect.width()) / 2, (getHeight() - contentRect.height()) / 3);
		int centerX = getWidth() / 2;
		int centerY = getHeight() / 2;
		drawTransform.postTranslate(-centerX, -centerY);
		drawTransform.postScale(1f - 0.02f, 1f - 0.02f);
		drawTransform.postTranslate(centerX, centerY);
		transform.postConcat(drawTransform);
		invalidate();
	}

	@Override
	public void invalidate() {
		super.invalidate();
	}

	/**
	 * The first zoom step comes after 500 ms; the handler then keeps stepping.
	 */
	public void startAutoZoom() {
		handler.sendEmptyMessageDelayed(0, 500);
	}

	/**
	 * Scales the image to 80 by 80 without filtering and keeps its pixels and a grayscale copy's
	 * pixels row-major; only the grayscale bitmap becomes a layer, so getNumberedBitmap cannot be
	 * used after this overload.
	 */
	public void setSelectedImage(Bitmap selectedImage) {
		Bitmap selectedBitmap = Bitmap.createScaledBitmap(selectedImage, gridCols, gridRows, false);
		this.imagePixels = new int[6400];
		selectedBitmap.getPixels(imagePixels, 0, 80, 0, 0, 80, 80);
		Bitmap grayBitmap = BitmapUtil.toGray(selectedBitmap);
		this.grayPixels = new int[6400];
		grayBitmap.getPixels(grayPixels, 0, 80, 0, 0, 80, 80);
		layers.clear();
		layers.add(new Layer(grayBitmap));
		invalidate();
	}

	/**
	 * Decodes the resource twice into separate 80 by 80 bitmaps and sets three layers: the
	 * grayscale backdrop, the color image and a mutable grayscale copy.
	 */
	public void setSelectedImage(int selectedImage) {
		Bitmap selectedBitmap = Bitmap.createScaledBitmap(BitmapFactory.decodeResource(getResources(), selectedImage),
				gridCols, gridRows, false);
		Bitmap displayBitmap = Bitmap.createScaledBitmap(
				BitmapFactory.decodeResource(getResources(), selectedImage), gridCols, gridRows, false);
		this.imagePixels = new int[6400];
		selectedBitmap.getPixels(imagePixels, 0, 80, 0, 0, 80, 80);
		Bitmap grayBitmap = BitmapUtil.toGray(selectedBitmap);
		this.grayPixels = new int[6400];
		grayBitmap.getPixels(grayPixels, 0, 80, 0, 0, 80, 80);
		layers.clear();
		layers.add(new Layer(grayBitmap));
		layers.add(new Layer(displayBitmap));
		layers.add(new Layer(grayBitmap.copy(Bitmap.Config.ARGB_8888, true)));
		invalidate();
	}

	public void setColorPalette(HashSet<Integer> colorPalette) {
		this.colorPalette = colorPalette;
	}

	public void setEraserModeOn(boolean eraserModeOn) {
		this.eraserModeOn = eraserModeOn;
	}

	public boolean isDrawModeOn() {
		return drawModeOn;
	}

	public void setDrawModeOn(boolean drawModeOn) {
		this.drawModeOn = drawModeOn;
	}

	public boolean isEraserModeOn() {
		return eraserModeOn;
	}

	/**
	 * blockStates needs at least one entry per cell in row-major order, and blocks must already
	 * exist. Cell colors are recorded here as in drawBlocks, so finished checks work before any
	 * draw.
	 */
	public void applyBlockStates(int[] blockStates) {
		for (int i = 0; i < blocks.length; i++) {
			Region block = blocks[i];
			block.setFillState(blockStates[i]);
			int cellColor = imagePixels[i];
			int number = colorList.indexOf(cellColor) + 1;
			if (cellColor != noColor && number != 0) {
				block.setColor(cellColor);
			}
		}
		// all states first, so a colour shows done only when every one of its cells is filled
		for (int i = 0; i < blocks.length; i++) {
			int cellColor = imagePixels[i];
			int number = colorList.indexOf(cellColor) + 1;
			// The count runs over all cells for each cell, so a finished color is reported once
			// per cell of that color, and unfinished colors are not reported.
			if (blockListener != null) {
				boolean isFinished = false;
				int totalCount = 0;
				int filledCount = 0;
				if (blocks != null && blocks.length > 0) {
					for (Region block : blocks) {
						if (cellColor == block.getColor()) {
							totalCount++;
						}
						if (cellColor == block.getColor() && block.getFillState() == 1) {
							filledCount++;
						}
					}
				}
				isFinished = totalCount == filledCount;
				if (isFinished) {
					blockListener.onBlockUpdated(number, isFinished);
				}
			}
		}
		invalidate();
	}

	public void setSelectedNumber(int selectedNumber) {
		this.selectedNumber = selectedNumber;
	}

	/**
	 * Throws if currentLayer is outside layers; the Bitmap overload of setSelectedImage leaves
	 * only index 0.
	 */
	public Bitmap getCurrentlayerBitmap() {
		return getLayers().get(currentLayer).bitmap;
	}

	/**
	 * Steps the zoom about the view centre by a fixed factor; the first step from 0.98 passes the
	 * check because 0.98 * 1.0443286 is about 1.023, above minScale.
	 */
	public void zoomIn() {
		float scaleFactor = 1.0443286f;
		if (zoomScale * scaleFactor > minScale && zoomScale * scaleFactor <= maxScale) {
			zoomScale *= scaleFactor;
			// scale transform
			Matrix drawTransform = new Matrix();
			int centerX = getWidth() / 2;
			int centerY = getHeight() / 2;
			drawTransform.postTranslate(-centerX, -centerY);
			drawTransform.postScale(scaleFactor, scaleFactor);
			drawTransform.postTranslate(centerX, centerY);
			transform.postConcat(drawTransform);
			float zoomPercent = (zoomScale / maxScale) * 100;
			if (zoomPercent > 20) {
				overlayAlpha = (int) (zoomPercent * 255f * 3f) / 100;
				layerAlpha = 255 - overlayAlpha;
				overlayAlpha = overlayAlpha > 0 ? overlayAlpha : 0;
				layerAlpha = layerAlpha > 0 ? layerAlpha : 0;
				overlayAlpha = overlayAlpha <= 255 ? overlayAlpha : 255;
				layerAlpha = layerAlpha <= 255 ? layerAlpha : 255;
			} else {
				overlayAlpha = 0;
				layerAlpha = 255;
			}
			overlayPaint.setAlpha(overlayAlpha);
			invalidate();
		}
	}

	/**
	 * From the starting 0.98 the result, about 0.970, falls below minScale, so zooming out only
	 * works after zooming in.
	 */
	public void zoomOut() {
		float scaleFactor = 0.9899886f;
		if (zoomScale * scaleFactor > minScale && zoomScale * scaleFactor <= maxScale) {
			zoomScale *= scaleFactor;
			// scale transform
			Matrix drawTransform = new Matrix();
			int centerX = getWidth() / 2;
			int centerY = getHeight() / 2;
			drawTransform.postTranslate(-centerX, -centerY);
			drawTransform.postScale(scaleFactor, scaleFactor);
			drawTransform.postTranslate(centerX, centerY);
			transform.postConcat(drawTransform);
			float zoomPercent = (zoomScale / maxScale) * 100;
			if (zoomPercent > 20) {
				overlayAlpha = (int) (zoomPercent * 255f * 3f) / 100;
				layerAlpha = 255 - overlayAlpha;
				overlayAlpha = overlayAlpha > 0 ? overlayAlpha : 0;
				layerAlpha = layerAlpha > 0 ? layerAlpha : 0;
				overlayAlpha = overlayAlpha <= 255 ? overlayAlpha : 255;
				layerAlpha = layerAlpha <= 255 ? layerAlpha : 255;
			} else {
				overlayAlpha = 0;
				layerAlpha = 255;
			}
			overlayPaint.setAlpha(overlayAlpha);
			invalidate();
		}
	}

	/**
	 * True as soon as any cell is in state 1; false when no cells are loaded.
	 */
	public boolean hasFilledBlocks() {
		if (blocks != null && blocks.length > 0) {
			for (Region block : blocks) {
				if (block.getFillState() == 1) {
					return true;
				}

			}
		}
		return false;
	}

	public void setBlockListener(BlockListener blockListener) {
		this.blockListener = blockListener;
	}

	/**
	 * colorNum is the 1-based palette number, or 0 for a color missing from colorList; isFinished
	 * says every cell of that color is filled.
	 */
	public interface BlockListener {
		public void onBlockUpdated(int colorNum, boolean isFinished);
	}
}
