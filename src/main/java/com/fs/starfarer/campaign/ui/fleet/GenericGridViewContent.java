/*
 * Shows a scrollable grid panel that draws cell lines and places one child view per item supplied
 * by a GridDelegate. Each advance syncs a CollectionView with the delegate's current items. That
 * view calls back into shouldCreateViewFor and createItemView, which places each new child by the
 * item's index in the list. Grid lines are recorded into a cached GL display list, which is
 * invalidated when the color, rows, columns, size or children change. Left presses inside the
 * scroller are turned into a cell index, reported to the listener, and then end all input for that
 * call.
 */
package com.fs.starfarer.campaign.ui.fleet;

import com.fs.graphics.TextureLoader;
import com.fs.graphics.util.GLListManager;
import com.fs.graphics.util.ColorUtil;
import com.fs.starfarer.Colors;
import com.fs.starfarer.campaign.util.CollectionItemView;
import com.fs.starfarer.campaign.util.CollectionView;
import com.fs.starfarer.renderers.BeamRenderer;
import com.fs.starfarer.renderers.LineRenderer;
import com.fs.starfarer.ui.UIComponent;
import com.fs.starfarer.ui.Rect;
import com.fs.starfarer.ui.ScrollPane;
import com.fs.starfarer.ui.ViewContainer;
import com.fs.starfarer.util.input.InputEvent;
import com.fs.starfarer.util.input.InputEventList;

import java.awt.Color;
import java.util.List;

import org.lwjgl.opengl.GL11;

public class GenericGridViewContent<T extends CollectionItemView> extends ViewContainer implements CollectionView.CollectionViewDelegate<T> {
	
	public static interface GridDelegate<T extends CollectionItemView> {
		List getItems();
		T createItemView(Object item);
		boolean shouldCreateItemFor(Object item);
	}
	
	public static interface GridListener<T extends CollectionItemView> {
		void gridCellClicked(InputEvent event, GridDelegate<T> delegate, int cellIndex);
	}
	
	/**
	 * Cell size in pixels; setCellSize also clears the item views and the cached lines, unlike
	 * writing these public fields directly.
	 */
	public float cellWidth = 96;
	public float cellHeight = 96;
	
	
	/**
	 * Grid extent used for drawing, hit-testing and placement; cols must be positive before any
	 * item view is created, since placement computes i % cols.
	 */
	private int rows;
	private int cols;
	private GridDelegate<T> delegate;
	private GridListener<T> listener;
	
	/**
	 * texture draws the 1-pixel lines and texture2 (a beam fringe) draws a 12-pixel-wide pass over
	 * the same lines.
	 */
	private com.fs.graphics.Texture texture;
	private com.fs.graphics.Texture texture2;
	
	private CollectionView<T> itemView;
	private ScrollPane scroller;
	
	public GenericGridViewContent(ScrollPane scroller, GridDelegate<T> delegate) {
		this.delegate = delegate;
		this.scroller = scroller;
		texture = TextureLoader.loadTexture("graphics/hud/line4x4.png");
		texture2 = TextureLoader.loadTexture(BeamRenderer.BeamTexture.ROUGH.getFringePath());
		// The grid is its own CollectionView delegate, so it receives the view-creation callbacks
		// during sync.
		itemView = new CollectionView(this);
	}
	
	public void setCellSize(float w, float h) {
		cellWidth = w;
		cellHeight = h;
		reset();
	}
	
	@Override
	protected void advanceImpl(float amount) {
		super.advanceImpl(amount);
		if (delegate == null) return;
		
		// sync followed by finishSync each frame keeps the child views in step with the delegate's
		// list as it changes.
		itemView.sync(delegate.getItems());
		itemView.finishSync();
	}

	/**
	 * Handle of the cached display list, null until the first build; prevColor lets a change in
	 * the faded color be detected.
	 */
	private GLListManager.GLListToken token = null;
	private Color prevColor = null;
	
	@Override
	protected void renderImpl(float alphaMult) {
		Rect position = getPosition();
		float x = position.getX();
		float y = position.getY();
		float h = position.getHeight();
		
		GL11.glPushMatrix();
		
		GL11.glTranslatef(x, y, 0);
		
		float bx = 0;
		float by = 0;
		
		// The color carries alphaMult, so while the panel fades the color differs every frame and
		// the list is rebuilt every frame.
		Color color = ColorUtil.scaleAlpha(Colors.gridLineColor, alphaMult);
		if (!color.equals(prevColor)) {
			prevColor = color;
			GLListManager.invalidateList(token);
		}
		// the grid lines are cached in a display list until the color or layout changes
		if (!GLListManager.callList(token)) {
		// When callList finds no valid list, the lines below are drawn while being recorded into a
		// fresh one.
		token = GLListManager.beginList();
		
		float lineWidth = 1f;
		// rows+1 horizontal lines, stepping down from the top edge h; with rows 2, cellHeight 96
		// and h 300 they sit at y 300, 204 and 108.
		for (float i = 0; i <= rows; i++) {
			float x1 = bx + 0;
			float x2 = bx + cols * cellWidth + 1;
			float y1 = by + h - i * cellHeight;
			float y2 = y1;
			LineRenderer.drawTexturedLine(texture, x1, y1, x2, y2, lineWidth, color, 1, 1, 1, false);
		}
		// cols+1 vertical lines at x = i * cellWidth, each spanning from the bottom of the last
		// row up to the top edge.
		for (float i = 0; i <= cols; i++) {
			float x1 = bx + i * cellWidth;
			float x2 = x1;
			float y1 = by + h - rows * cellHeight;
			float y2 = by + h;
			LineRenderer.drawTexturedLine(texture, x1, y1, x2, y2, lineWidth, color, 1, 1, 1, false);
		}
		
		
		// The same lines are drawn a second time with the fringe texture, at width 12 and with 0.5
		// color factors.
		for (float i = 0; i <= rows; i++) {
			float x1 = bx + 0;
			float x2 = bx + cols * cellWidth + 1;
			float y1 = by + h - i * cellHeight;
			float y2 = y1;
			LineRenderer.drawTexturedLine(texture2, x1, y1, x2, y2, 12, color, 0.5f, 0.5f, 0.5f, true);
		}
		for (float i = 0; i <= cols; i++) {
			float x1 = bx + i * cellWidth;
			float x2 = x1;
			float y1 = by + h - rows * cellHeight;
			float y2 = by + h;
			LineRenderer.drawTexturedLine(texture2, x1, y1, x2, y2, 12, color, 0.5f, 0.5f, 0.5f, true);
		}
		
		
		GLListManager.endList();
		}
		
		// The matrix is popped before children render, and only children overlapping the
		// scroller's viewport are drawn.
		GL11.glPopMatrix();
		
		for (UIComponent child : getChildrenCopy()) {
			if (child.getPosition().intersects(scroller.getPosition())) {
				child.render(alphaMult);
			}
		}
	}
	
	/**
	 * Handles unconsumed left presses inside the scroller's viewport. Any such press consumes the
	 * whole event list, even when it falls outside every cell (index -1). With no listener,
	 * nothing is handled.
	 */
	public void processCellClicksOnly(InputEventList events) {
		for (InputEvent event : events) {
			if (event.isConsumed()) continue;
			if (!event.isLMBDownEvent()) continue;
			if (listener == null) continue;
			if (scroller.getPosition().containsEvent(event)) {
				int index = getIndexFor(event);
				if (index >= 0) {
					listener.gridCellClicked(event, delegate, index);
				}
				event.consume();
				events.consumeAll();
			}
		}
	}
	
	@Override
	protected void processInputImpl(InputEventList events) {
		// Clicks are handled before super, so a grid click leaves only consumed events for the
		// children.
		processCellClicksOnly(events);
		super.processInputImpl(events);
	}
	
	/**
	 * Converts the event into content-container coordinates, which move with scrolling. With cols
	 * 4, rows 3, 96-pixel cells, x 200 and y 50, this gives col 2 and row 0 (the bottom), so the
	 * index is (3-0-1)*4+2 = 10. Returns -1 outside the grid.
	 */
	public int getIndexFor(InputEvent event) {
		float x = event.getX();
		float y = event.getY();
		x -= scroller.getContentContainer().getPosition().getX();
		y -= scroller.getContentContainer().getPosition().getY();
		int col = (int) (x / cellWidth);
		int row = (int) (y / cellHeight);
		if (col >= 0 && col < cols && row >= 0 && row < rows) {
			// rows are laid out from the top, while y grows upwards
			return (rows - row - 1) * cols + col;
		}
		return -1;
	}
	
	public void reset() {
		clearChildren();
	}
	
	@Override
	public void sizeChanged(float width, float height) {
		super.sizeChanged(width, height);
		// Line positions depend on the height, so a resize discards the cached list.
		GLListManager.invalidateList(token);
	}

	@Override
	public void clearChildren() {
		super.clearChildren();
		
		itemView.clear();
		// Also drops the CollectionView's record of existing views and the cached lines.
		GLListManager.invalidateList(token);
	}
	
	public int getRows() {
		return rows;
	}
	public void setRows(int rows) {
		// The list is invalidated only on a real change, so setting the same value keeps the
		// cache.
		if (this.rows != rows) {
			GLListManager.invalidateList(token);
		}
		this.rows = rows;
	}
	public int getCols() {
		return cols;
	}
	public void setCols(int cols) {
		if (this.cols != cols) {
			GLListManager.invalidateList(token);
		}
		this.cols = cols;
	}

	public void setDelegate(GridDelegate<T> delegate) {
		this.delegate = delegate;
		reset();
	}

	public void setListener(GridListener<T> listener) {
		this.listener = listener;
	}

	/**
	 * Places the view by the item's list index, with row 0 at the top. With i 5, cols 4 and rows
	 * 3: c 1, r 1, cy = (3-1-1)*96 = 96, so the bottom-left corner is at (96, 96). Views that are
	 * not UIComponents are returned without being added.
	 */
	public T createItemView(Object item) {
		CollectionItemView view = delegate.createItemView(item);
		
		if (view instanceof UIComponent) {
			int i = delegate.getItems().indexOf(item);
			
			int c = i % cols;
			int r = i / cols;
			
			float cx = c * cellWidth;
			float cy = (rows - r - 1) * cellHeight;
			add((UIComponent) view).setSize(cellWidth, cellHeight).inBL(cx, cy);
			
		}
		return (T) view;
	}
	
	/**
	 * Re-places existing views after the list order, the cell size or the row count changes; a
	 * view whose item is no longer in the list keeps its old place.
	 */
	public void updateItemViewPositionsAndSizes() {
		for (CollectionItemView view : itemView.getViews()) {
			if (!(view instanceof UIComponent)) continue;
			int i = delegate.getItems().indexOf(view.getItem());
			if (i >= 0) {
				int c = i % cols;
				int r = i / cols;
				
				float cx = c * cellWidth;
				float cy = (rows - r - 1) * cellHeight;
				((UIComponent) view).setSize(cellWidth, cellHeight).inBL(cx, cy);
				
			}
		}
	}

	public boolean shouldCreateViewFor(Object item) {
		return delegate.shouldCreateItemFor(item);
	}

}
