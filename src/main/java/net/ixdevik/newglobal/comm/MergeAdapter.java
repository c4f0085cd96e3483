package net.ixdevik.newglobal.comm;

import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListAdapter;

import java.util.ArrayList;

/**
 * One list made of pieces in the order they are added: each view is one row, and each adapter
 * gives its own rows with its own views, view types and items.
 */
public class MergeAdapter extends BaseAdapter {
	private ArrayList<Object> pieces = new ArrayList<Object>();

	public void addView(View view) {
		pieces.add(view);
	}

	public void addAdapter(ListAdapter adapter) {
		pieces.add(adapter);
	}

	/**
	 * Returns the piece index, the position within that piece and the first view type of that
	 * piece.
	 */
	private int[] locate(int position) {
		int typeOffset = 0;
		for (int i = 0; i < pieces.size(); i++) {
			Object piece = pieces.get(i);
			int size = size(piece);
			if (position < size) {
				return new int[] { i, position, typeOffset };
			}
			position -= size;
			if (piece instanceof ListAdapter) {
				typeOffset += ((ListAdapter) piece).getViewTypeCount();
			}
		}
		throw new IndexOutOfBoundsException();
	}

	/** A view is one row; an adapter gives as many rows as it counts. */
	private static int size(Object piece) {
		return (piece instanceof View) ? 1 : ((ListAdapter) piece).getCount();
	}

	@Override
	public int getCount() {
		int count = 0;
		for (Object piece : pieces) {
			count += size(piece);
		}
		return count;
	}

	@Override
	public Object getItem(int position) {
		int[] at = locate(position);
		Object piece = pieces.get(at[0]);
		return (piece instanceof View) ? piece : ((ListAdapter) piece).getItem(at[1]);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public int getViewTypeCount() {
		int count = 0;
		for (Object piece : pieces) {
			if (piece instanceof ListAdapter) {
				count += ((ListAdapter) piece).getViewTypeCount();
			}
		}
		return Math.max(count, 1);
	}

	// A view row is never recycled into another row.
	@Override
	public int getItemViewType(int position) {
		int[] at = locate(position);
		Object piece = pieces.get(at[0]);
		if (piece instanceof View) {
			return AdapterView.ITEM_VIEW_TYPE_IGNORE;
		}
		int type = ((ListAdapter) piece).getItemViewType(at[1]);
		return (type < 0) ? type : at[2] + type;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		int[] at = locate(position);
		Object piece = pieces.get(at[0]);
		return (piece instanceof View) ? (View) piece : ((ListAdapter) piece).getView(at[1], convertView, parent);
	}
}
