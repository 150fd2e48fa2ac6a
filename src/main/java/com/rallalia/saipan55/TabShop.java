/*
 * Shows shops as an expandable list grouped by category, with the grouptype argument choosing one
 * of two group orderings in FileCache. The adapter keeps no data of its own. Counts, labels and
 * icons are read from FileCache on demand: each group position becomes a group record id, and that
 * id yields an ordered list of shop record ids. Tapping a child resolves the same positions to a
 * shop record id and opens ActivityMap with it.
 */
package com.rallalia.saipan55;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.List;
import java.util.Map;

public class TabShop extends Fragment {
	private ExpandableListAdapter mAdapter;
	/**
	 * A value of 1 selects the type-1 group ordering; any other value selects type 2.
	 */
	private int group_type;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View content = inflater.inflate(R.layout.tab_shop, container, false);
		return content;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		// The fragment must be created with an arguments bundle. A missing grouptype key reads as
		// 0, which selects the type-2 ordering.
		group_type = this.getArguments().getInt("grouptype");

		// アダプタ作成
		mAdapter = new MyExpandableListAdapterInner();

		// リストビューを取得し、アダプタを設定する。
		ExpandableListView listView = (ExpandableListView) getActivity().findViewById(R.id.list_shop);
		listView.setAdapter(mAdapter);
		listView.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
					@Override
					public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition,
							long id) {
						// Maps the group position to its record id, and the child position then
						// indexes that group's shop order. The list positions therefore have to
						// match FileCache's current ordering.
						String group_rec_id = "";
						if (group_type == 1) {
							group_rec_id = FileCache.group_rec_idByType1Index(groupPosition);
						} else {
							group_rec_id = FileCache.group_rec_idByType2Index(groupPosition);
						}
						List<String> shop_order = FileCache.shopOrder(group_rec_id);
						String shop_rec_id = shop_order.get(childPosition);
						Intent i = new Intent(getActivity(), ActivityMap.class);
						i.putExtra("shop_rec_id", shop_rec_id);
						startActivity(i);
						// Returning false reports the click as not consumed by this listener.
						return false;
					}
				});

		super.onActivityCreated(savedInstanceState);
	}

	// アダプタ
	public class MyExpandableListAdapterInner extends BaseExpandableListAdapter {
		private LayoutInflater layoutInflater;

		/**
		 * Uses the application context's inflater, so the activity must be attached when the
		 * adapter is created.
		 */
		public MyExpandableListAdapterInner() {
			// ファクトリを取得する。
			layoutInflater = (LayoutInflater) getActivity().getApplicationContext().getSystemService(
					Context.LAYOUT_INFLATER_SERVICE);
		}

		@Override
		public Object getChild(int groupPosition, int childPosition) {
			// The generic accessor returns the first name text, index 0.
			return getChild(groupPosition, childPosition, 0);
		}

		/**
		 * textPosition picks the text. Index 0 reads name1 and index 1 reads name2 (the key is
		 * textPosition + 1), while any negative value reads the coupon entry from the shop's
		 * detail map.
		 */
		public String getChild(int groupPosition, int childPosition, int textPosition) {
			String group_rec_id = "";
			if (group_type == 1) {
				group_rec_id = FileCache.group_rec_idByType1Index(groupPosition);
			} else {
				group_rec_id = FileCache.group_rec_idByType2Index(groupPosition);
			}
			List<String> shop_order = FileCache.shopOrder(group_rec_id);
			String shop_rec_id = shop_order.get(childPosition);
			Map<String, ?> shop_rec = FileCache.shopTable(shop_rec_id);
			if (textPosition < 0) {
				Map<String, String> shop_detail = (Map<String, String>) shop_rec.get("detail");
				return shop_detail.get("coupon");
			} else {
				return (String) shop_rec.get("name" + (textPosition + 1));
			}
		}

		@Override
		public long getChildId(int groupPosition, int childPosition) {
			// Ids are plain positions. Because hasStableIds returns true, the list treats a
			// position as naming the same item.
			return childPosition;
		}

		@Override
		public int getChildrenCount(int groupPosition) {
			String group_rec_id = "";
			if (group_type == 1) {
				group_rec_id = FileCache.group_rec_idByType1Index(groupPosition);
			} else {
				group_rec_id = FileCache.group_rec_idByType2Index(groupPosition);
			}
			List<String> shop_order = FileCache.shopOrder(group_rec_id);
			// The child count is the length of the group's shop order, the same list that getChild
			// and the click listener index into.
			return shop_order.size();
		}

		@Override
		public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView,
				ViewGroup parent) {
			View row = convertView;
			// Reuses a recycled row when one is given and inflates a new row only when none is
			// available.
			if (row == null) {
				// ファクトリからビューを取得する。
				row = layoutInflater.inflate(R.layout.expandable_child, null);
			}

			// ビューからコントロールを取得する。
			TextView textView1 = (TextView) row.findViewById(R.id.ChildTextView01);
			TextView textView2 = (TextView) row.findViewById(R.id.ChildTextView02);

			// コントロールを設定する。
			textView1.setText(getChild(groupPosition, childPosition, 0).toString());
			textView2.setText(getChild(groupPosition, childPosition, 1).toString());

			ImageView img = (ImageView) row.findViewById(R.id.img_coupon_flag);
			// The coupon icon appears only when the coupon text is non-empty. It is made INVISIBLE
			// rather than GONE, so the row keeps its space.
			int visible = (getChild(groupPosition, childPosition, -1).length() > 0 ? View.VISIBLE : View.INVISIBLE);
			img.setVisibility(visible);

			return row;
		}

		@Override
		public Object getGroup(int groupPosition) {
			// The initial array is replaced in both branches. Each group entry is a String array
			// whose index 1 holds the label shown.
			String[][] gmap = new String[1][1];
			if (group_type == 1) {
				gmap = FileCache.groupOrderType1();
			} else {
				gmap = FileCache.groupOrderType2();
			}
			return gmap[groupPosition][1];
		}

		@Override
		public int getGroupCount() {
			if (group_type == 1) {
				return FileCache.groupOrderType1().length;
			} else {
				return FileCache.groupOrderType2().length;
			}
		}

		@Override
		public long getGroupId(int groupPosition) {
			return groupPosition;
		}

		@Override
		public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
			View row = convertView;
			if (row == null) {
				// ファクトリからビューを取得する。
				row = layoutInflater.inflate(R.layout.expandable_group, null);
			}

			String group_rec_id = "";
			if (group_type == 1) {
				group_rec_id = FileCache.group_rec_idByType1Index(groupPosition);
			} else {
				group_rec_id = FileCache.group_rec_idByType2Index(groupPosition);
			}

			// The icon drawable is looked up by name, "cat" followed by the group record id; for
			// example, group 12 resolves drawable cat12. getIdentifier returns 0 when no such
			// drawable exists.
			int id = getResources().getIdentifier("cat" + group_rec_id, "drawable",
					getActivity().getPackageName());

			// 画像設定
			ImageView imgView = (ImageView) row.findViewById(R.id.GroupIcon01);
			imgView.setImageResource(id);

			// コントロールを取得する。
			TextView textView = (TextView) row.findViewById(R.id.GroupTextView01);

			// コントロールを設定する。
			textView.setText(getGroup(groupPosition).toString());

			return row;
		}

		@Override
		public boolean isChildSelectable(int groupPosition, int childPosition) {
			// trueだとChildレベルでクリック可能
			return true;
		}

		@Override
		public boolean hasStableIds() {
			return true;
		}
	}
}
