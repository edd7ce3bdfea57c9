/*
 * Lets the user draw a path through a 3x3 grid of points and reports it through OnPatternListener.
 * onTouchEvent feeds each touch point to detectAndAddHit, which maps it to a cell with hitCell and
 * appends it through addCell, which sets both pattern (the order) and drawn (a per-cell flag);
 * clearPattern empties both. onDraw reads the same state plus displayMode and the last touch
 * position. A new press clears the previous pattern, while a release leaves it on screen.
 */
package com.fenrevan.finaassistant.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.fenrevan.finaassistant.utils.DensityUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 3x3 手势密码绘制控件
 */
public class LockPatternView extends View {
	/** 正常点、线的颜色 */
	private static final int COLOR_NORMAL = Color.parseColor("#C8C8C8");
	/**
	 * Selected points and the line use this color in every mode except Wrong.
	 */
	private static final int COLOR_CORRECT = Color.parseColor("#53B5FF");
	private static final int COLOR_WRONG = Color.parseColor("#F25C5C");
	/** 手指离点中心多远（占格子半宽的比例）算选中 */
	private static final float HIT_FACTOR = 0.6f;

	/**
	 * 一个点：行、列都是 0 到 2；同一位置总是同一个实例
	 */
	public static class Cell {
		/**
		 * Filled once by the static block below; of() only indexes into it, so no Cell is created
		 * after class load.
		 */
		private static final Cell[][] CELLS = new Cell[3][3];

		static {
			for (int i = 0; i < 3; i++) {
				for (int j = 0; j < 3; j++) {
					CELLS[i][j] = new Cell(i, j);
				}
			}
		}

		private final int row;
		private final int column;

		private Cell(int row, int column) {
			this.row = row;
			this.column = column;
		}

		/**
		 * Throws IllegalArgumentException for any index outside 0-2, e.g. of(3, 0).
		 */
		public static Cell of(int row, int column) {
			if (row < 0 || row > 2 || column < 0 || column > 2) {
				throw new IllegalArgumentException("row and column must be in range 0-2");
			}
			return CELLS[row][column];
		}

		public int getRow() {
			return row;
		}

		public int getColumn() {
			return column;
		}

		@Override
		public String toString() {
			return "(row=" + row + ",clmn=" + column + ")";
		}
	}

	/**
	 * 显示方式：Correct 正常/正确，Animate 与 Correct 相同，Wrong 错误（红色）
	 */
	public enum DisplayMode {
		Correct, Animate, Wrong
	}

	/**
	 * 绘制过程的回调
	 */
	public interface OnPatternListener {
		void onPatternStart();

		void onPatternCleared();

		void onPatternCellAdded(List<Cell> pattern);

		void onPatternDetected(List<Cell> pattern);
	}

	private OnPatternListener listener;
	/**
	 * Selected cells in the order they were hit, at most 9 because drawn blocks repeats; this same
	 * list object is handed to the listener callbacks.
	 */
	private final ArrayList<Cell> pattern = new ArrayList<Cell>(9);
	private final boolean[][] drawn = new boolean[3][3];
	private DisplayMode displayMode = DisplayMode.Correct;
	/**
	 * True from the first hit cell of a gesture until its release or cancel; while set, onDraw
	 * extends the line to the finger.
	 */
	private boolean inProgress = false;
	private float touchX = -1;
	private float touchY = -1;

	private final Paint circlePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint dotPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint linePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Path path = new Path();

	public LockPatternView(Context context) {
		this(context, null);
	}

	public LockPatternView(Context context, AttributeSet attrs) {
		super(context, attrs);
		circlePaint.setStyle(Paint.Style.STROKE);
		circlePaint.setStrokeWidth(DensityUtil.dip2px(context, 2));
		dotPaint.setStyle(Paint.Style.FILL);
		linePaint.setStyle(Paint.Style.STROKE);
		linePaint.setStrokeWidth(DensityUtil.dip2px(context, 4));
		linePaint.setStrokeCap(Paint.Cap.ROUND);
		linePaint.setStrokeJoin(Paint.Join.ROUND);
	}

	public void setOnPatternListener(OnPatternListener listener) {
		this.listener = listener;
	}

	public void setDisplayMode(DisplayMode displayMode) {
		this.displayMode = displayMode;
		invalidate();
	}

	/**
	 * 清除已画的图案，恢复正常显示
	 */
	public void clearPattern() {
		pattern.clear();
		for (int i = 0; i < 3; i++) {
			for (int j = 0; j < 3; j++) {
				drawn[i][j] = false;
			}
		}
		displayMode = DisplayMode.Correct;
		invalidate();
	}

	/**
	 * Aims for a square: with both modes unspecified it uses 300dp, with one unspecified it takes
	 * the other side, otherwise the smaller side. resolveSize still returns the spec size for an
	 * EXACTLY dimension, so EXACTLY 600 by AT_MOST 800 gives 600x600, but EXACTLY 600 by EXACTLY
	 * 800 stays 600x800.
	 */
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int width = MeasureSpec.getSize(widthMeasureSpec);
		int height = MeasureSpec.getSize(heightMeasureSpec);
		int size;
		if (MeasureSpec.getMode(widthMeasureSpec) == MeasureSpec.UNSPECIFIED) {
			size = MeasureSpec.getMode(heightMeasureSpec) == MeasureSpec.UNSPECIFIED
					? DensityUtil.dip2px(getContext(), 300) : height;
		} else if (MeasureSpec.getMode(heightMeasureSpec) == MeasureSpec.UNSPECIFIED) {
			size = width;
		} else {
			size = Math.min(width, height);
		}
		setMeasuredDimension(resolveSize(size, widthMeasureSpec), resolveSize(size, heightMeasureSpec));
	}

	private float cellWidth() {
		return (getWidth() - getPaddingLeft() - getPaddingRight()) / 3f;
	}

	private float cellHeight() {
		return (getHeight() - getPaddingTop() - getPaddingBottom()) / 3f;
	}

	private float centerX(int column) {
		return getPaddingLeft() + cellWidth() * (column + 0.5f);
	}

	private float centerY(int row) {
		return getPaddingTop() + cellHeight() * (row + 0.5f);
	}

	/**
	 * 手指所在的点；不在任何点的选中范围内时为 null
	 */
	private Cell hitCell(float x, float y) {
		// The hit area is a rectangle, not a circle: with 100px cells the finger must be within
		// 30px of the center on each axis.
		float radiusX = cellWidth() / 2 * HIT_FACTOR;
		float radiusY = cellHeight() / 2 * HIT_FACTOR;
		for (int row = 0; row < 3; row++) {
			for (int column = 0; column < 3; column++) {
				if (Math.abs(x - centerX(column)) <= radiusX && Math.abs(y - centerY(row)) <= radiusY) {
					return Cell.of(row, column);
				}
			}
		}
		return null;
	}

	/**
	 * 选中手指所在的点；与上一个点之间正好隔着一个未选中的点时，先把它选中
	 */
	private Cell detectAndAddHit(float x, float y) {
		Cell cell = hitCell(x, y);
		// Misses and already-selected cells return null, so sliding back over a point adds
		// nothing.
		if (cell == null || drawn[cell.getRow()][cell.getColumn()]) {
			return null;
		}
		if (!pattern.isEmpty()) {
			Cell last = pattern.get(pattern.size() - 1);
			int dRow = cell.getRow() - last.getRow();
			int dColumn = cell.getColumn() - last.getColumn();
			// Both offsets are 0 or ±2, so the new cell lies two steps away in a straight line or
			// diagonal; from (0,0) to (2,2) the middle is (1,1), from (0,2) to (0,0) it is (0,1).
			// A move such as (0,0) to (1,2) adds no extra cell.
			if ((Math.abs(dRow) == 2 || dRow == 0) && (Math.abs(dColumn) == 2 || dColumn == 0)) {
				Cell middle = Cell.of(last.getRow() + dRow / 2, last.getColumn() + dColumn / 2);
				if (!drawn[middle.getRow()][middle.getColumn()]) {
					addCell(middle);
				}
			}
		}
		addCell(cell);
		return cell;
	}

	private void addCell(Cell cell) {
		drawn[cell.getRow()][cell.getColumn()] = true;
		pattern.add(cell);
		// The listener gets the live list, so a middle cell and the touched cell produce two
		// separate calls.
		if (listener != null) {
			listener.onPatternCellAdded(pattern);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (!isEnabled()) {
			return false;
		}
		float x = event.getX();
		float y = event.getY();
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			// Each press starts from an empty pattern in Correct mode, discarding what the last
			// gesture left on screen.
			clearPattern();
			touchX = x;
			touchY = y;
			if (detectAndAddHit(x, y) != null) {
				inProgress = true;
				if (listener != null) {
					listener.onPatternStart();
				}
			} else if (inProgress) {
				inProgress = false;
				if (listener != null) {
					listener.onPatternCleared();
				}
			}
			invalidate();
			return true;
		case MotionEvent.ACTION_MOVE:
			// Batched historical points are replayed first so a fast swipe cannot jump over a cell
			// between two reported positions.
			for (int i = 0; i < event.getHistorySize(); i++) {
				moveTo(event.getHistoricalX(i), event.getHistoricalY(i));
			}
			moveTo(x, y);
			invalidate();
			return true;
		case MotionEvent.ACTION_UP:
			// A release with no cell selected reports nothing; otherwise the pattern stays drawn,
			// without the trailing segment, until the next press or clearPattern.
			if (!pattern.isEmpty()) {
				inProgress = false;
				if (listener != null) {
					listener.onPatternDetected(pattern);
				}
			}
			invalidate();
			return true;
		case MotionEvent.ACTION_CANCEL:
			clearPattern();
			if (inProgress) {
				inProgress = false;
				if (listener != null) {
					listener.onPatternCleared();
				}
			}
			return true;
		default:
			return false;
		}
	}

	/**
	 * A gesture that starts between cells begins here, when the finger first reaches one;
	 * onPatternStart fires only on that first hit.
	 */
	private void moveTo(float x, float y) {
		touchX = x;
		touchY = y;
		if (detectAndAddHit(x, y) != null && !inProgress) {
			inProgress = true;
			if (listener != null) {
				listener.onPatternStart();
			}
		}
	}

	@Override
	protected void onDraw(Canvas canvas) {
		int color = displayMode == DisplayMode.Wrong ? COLOR_WRONG : COLOR_CORRECT;
		// The circle radius matches the hit range on the shorter side; with 100x100 cells it is
		// 30px and the center dot 10px.
		float radius = Math.min(cellWidth(), cellHeight()) / 2 * HIT_FACTOR;

		if (!pattern.isEmpty()) {
			path.rewind();
			for (int i = 0; i < pattern.size(); i++) {
				Cell cell = pattern.get(i);
				if (i == 0) {
					path.moveTo(centerX(cell.getColumn()), centerY(cell.getRow()));
				} else {
					path.lineTo(centerX(cell.getColumn()), centerY(cell.getRow()));
				}
			}
			if (inProgress) {
				path.lineTo(touchX, touchY);
			}
			linePaint.setColor(color);
			canvas.drawPath(path, linePaint);
		}

		for (int row = 0; row < 3; row++) {
			for (int column = 0; column < 3; column++) {
				boolean selected = drawn[row][column];
				circlePaint.setColor(selected ? color : COLOR_NORMAL);
				dotPaint.setColor(selected ? color : COLOR_NORMAL);
				canvas.drawCircle(centerX(column), centerY(row), radius, circlePaint);
				canvas.drawCircle(centerX(column), centerY(row), radius / 3, dotPaint);
			}
		}
	}
}
