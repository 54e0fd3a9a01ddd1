/*
 * Drives a paged exam: each page View in viewItems is paired by index with an AnSwerInfo question,
 * and instantiateItem wires its option rows by question type ("1" single choice, "2" multiple
 * choice, anything else judgement with two options). Option clicks only record picks in the
 * adapter's maps and restyle the rows; nothing reaches the activity until that page's previous or
 * next button is pressed. Then LinearOnClickListener checks that the current page has an answer
 * and writes a SaveQuestionInfo into the activity's questionInfos in place of the earlier entry
 * with the same title. Finally it turns the pager or, past the last page, opens the submit dialog.
 */
package exam;

import android.graphics.Color;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.sytanix.hainan.R;
import com.sytanix.hainan.bean.SaveQuestionInfo;

import exam.bean.AnSwerInfo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ExaminationSubmitAdapter extends PagerAdapter {
	List<View> viewItems;
	List<AnSwerInfo> dataItems;
	View convertView;
	PhoneExamContentActivity mContext;
	/**
	 * Keyed by page position; a key is added when a single-choice or judgement option is clicked,
	 * and onClick only checks that the key exists before letting the user move forward.
	 */
	private Map<Integer, Boolean> answeredMap = new HashMap<Integer, Boolean>();
	/**
	 * Last letter picked on each single-choice or judgement page, by position; a later click on
	 * the same page overwrites it, so only the final pick is saved.
	 */
	private Map<Integer, String> singleAnswerMap = new HashMap<Integer, String>();
	/**
	 * Direction of the most recent previous/next press, shared by every page's listener and set at
	 * the start of each LinearOnClickListener.onClick before the save checks read it.
	 */
	boolean isNext = false;
	/**
	 * Static, so it is shared by every adapter instance; maps a multiple-choice page position to
	 * the letters currently selected, in the order they were clicked.
	 */
	static Map<Integer, List<String>> multiSelectMap;
	static String singleSelect;// 单选的答案
	static String panduanSelect;// 判断的答案

	public ExaminationSubmitAdapter(PhoneExamContentActivity context, List<View> viewItems,
			List<AnSwerInfo> dataItems) {
		this.mContext = context;
		this.viewItems = viewItems;
		this.dataItems = dataItems;
		// Creating a new adapter replaces the static map, dropping any multiple-choice picks held
		// from an earlier adapter.
		multiSelectMap = new HashMap<Integer, List<String>>();
	}

	public class ViewHolder {
		TextView question;
		Button previousBtn;
		Button nextBtn;
		TextView totalText;
		LinearLayout layoutA;
		LinearLayout layoutB;
		LinearLayout layoutC;
		LinearLayout layoutD;
		TextView tvA;
		TextView tvB;
		TextView tvC;
		TextView tvD;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		// Only detaches the page; the View stays in viewItems with its backgrounds and text
		// colors, so re-instantiating the same position shows it as it was left.
		container.removeView(viewItems.get(position));
	}

	/**
	 * Puts all four rows back to the unselected background and text color; single-choice and
	 * judgement clicks call it first so only the clicked row ends up highlighted.
	 */
	public void clearSelect(LinearLayout a, LinearLayout b, LinearLayout c, LinearLayout d, TextView tva, TextView tvb,
			TextView tvc, TextView tvd) {
		a.setBackgroundResource(R.drawable.edit_shape);
		b.setBackgroundResource(R.drawable.edit_shape);
		c.setBackgroundResource(R.drawable.edit_shape);
		d.setBackgroundResource(R.drawable.edit_shape);
		tva.setTextColor(Color.parseColor("#333333"));
		tvb.setTextColor(Color.parseColor("#333333"));
		tvc.setTextColor(Color.parseColor("#333333"));
		tvd.setTextColor(Color.parseColor("#333333"));
	}

	@Override
	public int getCount() {
		return viewItems == null ? 0 : viewItems.size();
	}

	@Override
	public boolean isViewFromObject(View arg0, Object arg1) {
		return arg0 == arg1;
	}

	@Override
	public Object instantiateItem(ViewGroup container, final int position) {
		final ViewHolder holder = new ViewHolder();
		// convertView is an adapter field overwritten on each call; the listeners below capture
		// the local holder, not this field.
		convertView = viewItems.get(position);
		holder.question = (TextView) convertView.findViewById(R.id.activity_prepare_test_question);
		holder.nextBtn = (Button) convertView.findViewById(R.id.nextBtn);
		holder.previousBtn = (Button) convertView.findViewById(R.id.previousBtn);
		holder.totalText = (TextView) convertView.findViewById(R.id.totalTv);
		holder.layoutA = (LinearLayout) convertView.findViewById(R.id.activity_prepare_test_layout_a);
		holder.layoutB = (LinearLayout) convertView.findViewById(R.id.activity_prepare_test_layout_b);
		holder.layoutC = (LinearLayout) convertView.findViewById(R.id.activity_prepare_test_layout_c);
		holder.layoutD = (LinearLayout) convertView.findViewById(R.id.activity_prepare_test_layout_d);
		holder.tvA = (TextView) convertView.findViewById(R.id.vote_submit_select_text_a);
		holder.tvB = (TextView) convertView.findViewById(R.id.vote_submit_select_text_b);
		holder.tvC = (TextView) convertView.findViewById(R.id.vote_submit_select_text_c);
		holder.tvD = (TextView) convertView.findViewById(R.id.vote_submit_select_text_d);

		// getQuestionType() must not be null here; "1" and "2" are matched exactly, and any other
		// value gets the judgement handling in the final branch.
		if (dataItems.get(position).getQuestionType().equals("1")) {
			holder.question.setText("[单选题]   " + dataItems.get(position).getQuestionName());
			holder.layoutA.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					clearSelect(holder.layoutA, holder.layoutB, holder.layoutC, holder.layoutD, holder.tvA, holder.tvB,
							holder.tvC, holder.tvD);
					// Each single-choice row clears all rows, then marks the page as answered,
					// stores its letter in singleAnswerMap for saving and in the static
					// singleSelect, and highlights itself. Clicking A then B leaves
					// singleAnswerMap holding "B" for this page.
					answeredMap.put(position, true);
					singleSelect = "A";
					singleAnswerMap.put(position, "A");
					holder.tvA.setTextColor(Color.parseColor("#ec4747"));
					holder.layoutA.setBackgroundResource(R.drawable.red_shape_radius);
				}
			});
			holder.layoutB.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					clearSelect(holder.layoutA, holder.layoutB, holder.layoutC, holder.layoutD, holder.tvA, holder.tvB,
							holder.tvC, holder.tvD);
					answeredMap.put(position, true);
					singleSelect = "B";
					singleAnswerMap.put(position, "B");
					holder.tvB.setTextColor(Color.parseColor("#ec4747"));
					holder.layoutB.setBackgroundResource(R.drawable.red_shape_radius);
				}
			});
			holder.layoutC.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					clearSelect(holder.layoutA, holder.layoutB, holder.layoutC, holder.layoutD, holder.tvA, holder.tvB,
							holder.tvC, holder.tvD);
					answeredMap.put(position, true);
					singleSelect = "C";
					singleAnswerMap.put(position, "C");
					holder.tvC.setTextColor(Color.parseColor("#ec4747"));
					holder.layoutC.setBackgroundResource(R.drawable.red_shape_radius);
				}
			});
			holder.layoutD.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					clearSelect(holder.layoutA, holder.layoutB, holder.layoutC, holder.layoutD, holder.tvA, holder.tvB,
							holder.tvC, holder.tvD);
					answeredMap.put(position, true);
					singleSelect = "D";
					singleAnswerMap.put(position, "D");
					holder.tvD.setTextColor(Color.parseColor("#ec4747"));
					holder.layoutD.setBackgroundResource(R.drawable.red_shape_radius);
				}
			});
		} else if (dataItems.get(position).getQuestionType().equals("2")) {
			holder.question.setText("[多选题]   " + dataItems.get(position).getQuestionName());
			holder.layoutA.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {

					// Toggle: with no list yet for this page a new list holding "A" is created;
					// otherwise "A" is removed if present or appended if absent, and the row's
					// style follows. Clicking A, C, then A again leaves the list as [C].
					if (multiSelectMap.get(position) != null) {
						boolean flag = false;
						for (String s : multiSelectMap.get(position)) {
							if (s.equals("A")) {
								flag = true;
							}
						}
						if (flag) {
							holder.layoutA.setBackgroundResource(R.drawable.edit_shape);
							holder.tvA.setTextColor(Color.parseColor("#333333"));
							multiSelectMap.get(position).remove("A");
						} else {
							holder.layoutA.setBackgroundResource(R.drawable.red_shape_radius);
							holder.tvA.setTextColor(Color.parseColor("#ec4747"));
							multiSelectMap.get(position).add("A");
						}
					} else {
						List<String> list = new ArrayList<String>();
						list.add("A");
						multiSelectMap.put(position, list);
						holder.layoutA.setBackgroundResource(R.drawable.red_shape_radius);
						holder.tvA.setTextColor(Color.parseColor("#ec4747"));
					}
				}
			});
			// Rows B, C and D repeat the row A toggle with their own letter.
			holder.layoutB.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (multiSelectMap.get(position) != null) {
						boolean flag = false;
						for (String s : multiSelectMap.get(position)) {
							if (s.equals("B")) {
								flag = true;
							}
						}
						if (flag) {
							holder.layoutB.setBackgroundResource(R.drawable.edit_shape);
							holder.tvB.setTextColor(Color.parseColor("#333333"));
							multiSelectMap.get(position).remove("B");
						} else {
							holder.layoutB.setBackgroundResource(R.drawable.red_shape_radius);
							holder.tvB.setTextColor(Color.parseColor("#ec4747"));
							multiSelectMap.get(position).add("B");
						}
					} else {
						List<String> list = new ArrayList<String>();
						list.add("B");
						multiSelectMap.put(position, list);
						holder.layoutB.setBackgroundResource(R.drawable.red_shape_radius);
						holder.tvB.setTextColor(Color.parseColor("#ec4747"));
					}
				}
			});
			holder.layoutC.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (multiSelectMap.get(position) != null) {
						boolean flag = false;
						for (String s : multiSelectMap.get(position)) {
							if (s.equals("C")) {
								flag = true;
							}
						}
						if (flag) {
							holder.layoutC.setBackgroundResource(R.drawable.edit_shape);
							holder.tvC.setTextColor(Color.parseColor("#333333"));
							multiSelectMap.get(position).remove("C");
						} else {
							holder.layoutC.setBackgroundResource(R.drawable.red_shape_radius);
							holder.tvC.setTextColor(Color.parseColor("#ec4747"));
							multiSelectMap.get(position).add("C");
						}
					} else {
						List<String> list = new ArrayList<String>();
						list.add("C");
						multiSelectMap.put(position, list);
						holder.layoutC.setBackgroundResource(R.drawable.red_shape_radius);
						holder.tvC.setTextColor(Color.parseColor("#ec4747"));
					}
				}
			});
			holder.layoutD.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (multiSelectMap.get(position) != null) {
						boolean flag = false;
						for (String s : multiSelectMap.get(position)) {
							if (s.equals("D")) {
								flag = true;
							}
						}
						if (flag) {
							holder.layoutD.setBackgroundResource(R.drawable.edit_shape);
							holder.tvD.setTextColor(Color.parseColor("#333333"));
							multiSelectMap.get(position).remove("D");
						} else {
							holder.layoutD.setBackgroundResource(R.drawable.red_shape_radius);
							holder.tvD.setTextColor(Color.parseColor("#ec4747"));
							multiSelectMap.get(position).add("D");
						}
					} else {
						List<String> list = new ArrayList<String>();
						list.add("D");
						multiSelectMap.put(position, list);
						holder.layoutD.setBackgroundResource(R.drawable.red_shape_radius);
						holder.tvD.setTextColor(Color.parseColor("#ec4747"));
					}
				}
			});
		} else {
			// Judgement pages use only rows A and B; this branch sets no listener on rows C and D,
			// and clicks record into panduanSelect instead of singleSelect.
			holder.question.setText("[判断题]   " + dataItems.get(position).getQuestionName());
			holder.layoutA.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					clearSelect(holder.layoutA, holder.layoutB, holder.layoutC, holder.layoutD, holder.tvA, holder.tvB,
							holder.tvC, holder.tvD);
					answeredMap.put(position, true);
					holder.layoutA.setBackgroundResource(R.drawable.red_shape_radius);
					holder.tvA.setTextColor(Color.parseColor("#ec4747"));
					panduanSelect = "A";
					singleAnswerMap.put(position, "A");
				}
			});
			holder.layoutB.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					clearSelect(holder.layoutA, holder.layoutB, holder.layoutC, holder.layoutD, holder.tvA, holder.tvB,
							holder.tvC, holder.tvD);
					holder.layoutB.setBackgroundResource(R.drawable.red_shape_radius);
					holder.tvB.setTextColor(Color.parseColor("#ec4747"));
					answeredMap.put(position, true);
					panduanSelect = "B";
					singleAnswerMap.put(position, "B");
				}
			});
		}
		ForegroundColorSpan colorSpan = new ForegroundColorSpan(Color.parseColor("#ec4747"));
		SpannableStringBuilder spannableString = new SpannableStringBuilder(holder.question.getText().toString());
		// Colors characters 0 to 4 of the question text, which are the five-character bracketed
		// type label such as "[单选题]" prefixed above; the question name after it keeps its default
		// color.
		spannableString.setSpan(colorSpan, 0, 5, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		holder.question.setText(spannableString);
		// Compares against viewItems, so viewItems and dataItems are expected to have the same
		// length; on the last page the next button is relabelled as the submit button.
		if (position == viewItems.size() - 1) {
			holder.nextBtn.setText("交卷");
		}

		// Previous targets position - 1, which is -1 on the first page, and next targets position
		// + 1, which equals the page count on the last page; onClick handles both ends itself.
		holder.previousBtn.setOnClickListener(new LinearOnClickListener(position - 1, false, position, holder));
		holder.nextBtn.setOnClickListener(new LinearOnClickListener(position + 1, true, position, holder));
		// The returned object must be the View just added, since isViewFromObject matches pages by
		// identity.
		container.addView(viewItems.get(position));
		return viewItems.get(position);
	}

	// 点击事件的实现类
	class LinearOnClickListener implements android.view.View.OnClickListener {
		/**
		 * Target page index, currentPosition - 1 or + 1; it can fall outside the pages at either
		 * end.
		 */
		private int mPosition;
		private int currentPosition;
		private boolean mIsNext;
		private ViewHolder viewHolder;

		public LinearOnClickListener(int position, boolean isNext, int currentPosition, ViewHolder viewHolder) {
			mPosition = position;
			this.currentPosition = currentPosition;
			this.viewHolder = viewHolder;
			this.mIsNext = isNext;
		}

		@Override
		public void onClick(View v) {
			// Derives the direction by comparing the target with currentPosition rather than
			// reading mIsNext, and stores it in the adapter's shared isNext for the checks below.
			if (mPosition == currentPosition + 1) {
				isNext = true;
			} else if (mPosition == currentPosition - 1) {
				isNext = false;
			}
			// Previous on the first page stops here, before any saving, so nothing is written to
			// questionInfos.
			if (mPosition == -1) {
				Toast.makeText(mContext, "已经是第一页", Toast.LENGTH_SHORT).show();
				return;
			}
			if (dataItems.get(currentPosition).getQuestionType().equals("1")) {
				// Saves when the page was answered or the user is going back. Going back from an
				// unanswered page saves an empty answer.
				if (answeredMap.containsKey(currentPosition) || !isNext) {
					// Drops the earlier saved entry for this question, matched by title text
					// against getQuestionName, before the current answer is added.
					for (int i = 0; i < mContext.questionInfos.size(); i++) {
						if (mContext.questionInfos.get(i).getQuestionTitle()
								.equals(dataItems.get(currentPosition).getQuestionName())) {
							mContext.questionInfos.remove(mContext.questionInfos.get(i));
						}
					}
					// The answer comes from singleAnswerMap, not singleSelect, so each page saves
					// its own letter even after other pages have been clicked.
					mContext.questionInfos.add(new SaveQuestionInfo(dataItems.get(currentPosition).getQuestionId(),
							dataItems.get(currentPosition).getQuestionType(),
							dataItems.get(currentPosition).getQuestionName(),
							singleAnswerMap.containsKey(currentPosition) ? singleAnswerMap.get(currentPosition) : ""));
					// Clearing singleSelect does not change what was saved; the per-page letter
					// stays in singleAnswerMap for later presses.
					singleSelect = "";
				} else {
					Toast.makeText(mContext, "请选择选项", Toast.LENGTH_SHORT).show();
					return;
				}
			} else if (dataItems.get(currentPosition).getQuestionType().equals("2")) {
				// Multiple-choice pages need at least one letter selected in either direction; a
				// missing or emptied list shows the prompt and blocks going back as well as
				// forward.
				if (multiSelectMap.get(currentPosition) != null
						&& multiSelectMap.get(currentPosition).size() != 0) {
					// Letters are joined with no separator in click order: selecting C then A
					// saves "CA".
					StringBuilder multiAnSwer = new StringBuilder();
					for (String s : multiSelectMap.get(currentPosition)) {
						multiAnSwer.append(s);
					}
					SaveQuestionInfo saveQuestionInfo = new SaveQuestionInfo(
							dataItems.get(currentPosition).getQuestionId(),
							dataItems.get(currentPosition).getQuestionType(),
							dataItems.get(currentPosition).getQuestionName(), multiAnSwer.toString());
					// Removes the first entry with the same title and breaks right after, so the
					// for-each loop does not keep iterating over the list it just changed.
					for (SaveQuestionInfo s : mContext.questionInfos) {
						if (s.getQuestionTitle().equals(saveQuestionInfo.getQuestionTitle())) {
							mContext.questionInfos.remove(s);
							break;
						}
					}
					mContext.questionInfos.add(saveQuestionInfo);
				} else {
					Toast.makeText(mContext, "请选择选项", Toast.LENGTH_SHORT).show();
					return;
				}
			} else {
				// Judgement pages follow the same save rule as single choice, reading the letter
				// from singleAnswerMap and clearing panduanSelect afterwards.
				if (answeredMap.containsKey(currentPosition) || !isNext) {
					for (int i = 0; i < mContext.questionInfos.size(); i++) {
						if (mContext.questionInfos.get(i).getQuestionTitle()
								.equals(dataItems.get(currentPosition).getQuestionName())) {
							mContext.questionInfos.remove(mContext.questionInfos.get(i));
						}
					}
					mContext.questionInfos.add(new SaveQuestionInfo(dataItems.get(currentPosition).getQuestionId(),
							dataItems.get(currentPosition).getQuestionType(),
							dataItems.get(currentPosition).getQuestionName(),
							singleAnswerMap.containsKey(currentPosition) ? singleAnswerMap.get(currentPosition) : ""));
					panduanSelect = "";
				} else {
					Toast.makeText(mContext, "请选择选项", Toast.LENGTH_SHORT).show();
					return;
				}
			}
			// Next on the last page, after its answer has been saved, asks to submit the paper;
			// any other press turns the pager that holds the page to the target page.
			if (mPosition == dataItems.size()) {
				mContext.showExamDialog("交卷提醒", "是否确认提交考试", 2);
				return;
			}
			((ViewPager) viewItems.get(currentPosition).getParent()).setCurrentItem(mPosition);
		}
	}
}
