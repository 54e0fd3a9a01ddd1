/*
 * Builds each page of a swipeable exam from a list of page views and a parallel list of question
 * data, both indexed by page position. instantiateItem labels the question by its type code. It
 * then adds one text box (type "3"), one box per blank (type "4"), or a list of options through
 * addCheckBox (any other type). Every edit or choice is written into the activity's questionInfos
 * list at the same position, either replacing the entry or updating it in place. In review mode
 * the same pages show scores and the user's answers, with input disabled.
 */
package exam;

import android.support.v4.view.PagerAdapter;
import android.text.Editable;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextWatcher;
import android.text.style.ForegroundColorSpan;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.sytanix.hainan.R;
import com.sytanix.hainan.bean.SaveQuestionInfo;
import com.sytanix.hainan.question.AnswerItem;
import com.sytanix.hainan.utils.DpPxUtil;

import exam.bean.AnSwerInfo;

import java.util.ArrayList;
import java.util.List;

public class PhoneExamContentAdapter extends PagerAdapter {
	PhoneExamContentActivity mContext;// 上下文
	List<View> viewItems;// 滑动的视图
	List<AnSwerInfo> dataItems;// 数据源  
	/**
	 * Overwritten by every instantiateItem call, so it holds only the page built most recently,
	 * not a view per position.
	 */
	View convertView;
	/**
	 * True selects review mode: answer, score and explanation rows are shown, and every input
	 * built here is disabled or ignores changes.
	 */
	boolean isSeeAnswer;
	/**
	 * Read only in review mode; when false the correct answer is replaced by a notice and no
	 * option is marked as chosen.
	 */
	boolean showFlag;

	public PhoneExamContentAdapter(PhoneExamContentActivity context, List<View> viewItems,
								   List<AnSwerInfo> dataItems, boolean isSeeAnswer, boolean showFlag) {
		super();
		mContext = context;
		this.viewItems = viewItems;
		this.dataItems = dataItems;
		this.isSeeAnswer = isSeeAnswer;
		this.showFlag = showFlag;
	}

	@Override
	public int getCount() {
		// A null page list gives an empty pager rather than an exception.
		if (viewItems == null) {
			return 0;
		} else {
			return viewItems.size();

		}
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		// Pages are keyed by their own view, because instantiateItem returns the page view as the
		// key object.
		return view == object;
	}

	@Override
	public Object instantiateItem(final ViewGroup container, final int position) {

		// The holder is filled fresh on each call and never attached to the view; it only groups
		// this call's lookups.
		ViewHolder viewHolder = new ViewHolder();
		convertView = viewItems.get(position);
		viewHolder.question = (TextView) convertView.findViewById(R.id.tv_exam_questiontitle);
		viewHolder.ll_exam_radioLayout = (LinearLayout) convertView
				.findViewById(R.id.ll_exam_radioLayout);
		viewHolder.tvRightAnswer = (TextView) convertView.findViewById(R.id.tvRightAnswer);
		viewHolder.tvScore = (TextView) convertView.findViewById(R.id.tvScore);
		viewHolder.tvAnswerParsing = (TextView) convertView.findViewById(R.id.tvAnswerParsing);
		viewHolder.tvUserAnswer = (TextView) convertView.findViewById(R.id.tvUserAnswer);

		// The four review rows are shown or hidden together, so a page built outside review mode
		// carries none of them.
		if (isSeeAnswer) {
			viewHolder.tvRightAnswer.setVisibility(View.VISIBLE);
			viewHolder.tvScore.setVisibility(View.VISIBLE);
			viewHolder.tvUserAnswer.setVisibility(View.VISIBLE);
			viewHolder.tvRightAnswer
					.setText("正确答案："
							+ (showFlag ? dataItems.get(position).getRightAnswer() :"本题不允许查看答案"));
			viewHolder.tvUserAnswer.setText("您的答案：" + dataItems.get(position).getUserAnswer());
			viewHolder.tvScore.setText("本题分数:"
					+ dataItems.get(position).getThemeScore() + "，获得分数："
					+ dataItems.get(position).getUserScore());

			// The explanation row is hidden when the text is null or empty, so a question without
			// one leaves no blank row.
			if (dataItems.get(position).getAnswerParsing() != null
					&& !dataItems.get(position).getAnswerParsing().isEmpty()) {
				viewHolder.tvAnswerParsing.setVisibility(View.VISIBLE);
				viewHolder.tvAnswerParsing.setText(dataItems.get(position)
						.getAnswerParsing());
			} else {
				viewHolder.tvAnswerParsing.setVisibility(View.GONE);
			}
		} else {
			viewHolder.tvRightAnswer.setVisibility(View.GONE);
			viewHolder.tvScore.setVisibility(View.GONE);
			viewHolder.tvAnswerParsing.setVisibility(View.GONE);
			viewHolder.tvUserAnswer.setVisibility(View.GONE);
		}

		// Codes "3" and "4" build text boxes and return early; "0", "1", "2" and any other code
		// only set the title here and fall through to the option list after this chain.
		if (dataItems.get(position).getQuestionType().equals("1")) {
			// 单选题
			viewHolder.question.setText("【单选题】   " + dataItems.get(position).getTitleNumber() + ". "
					+ dataItems.get(position).getQuestionName());
		} else if (dataItems.get(position).getQuestionType().equals("2")) {
			// 多选题
			viewHolder.question.setText("【多选题】   " + dataItems.get(position).getTitleNumber() + ". "
					+ dataItems.get(position).getQuestionName());
		} else if (dataItems.get(position).getQuestionType().equals("0")) {
			// 判断题
			viewHolder.question.setText("【判断题】   " + dataItems.get(position).getTitleNumber() + ". "
					+ dataItems.get(position).getQuestionName());
		} else if (dataItems.get(position).getQuestionType().equals("3")) {
			// 意见题
			viewHolder.question.setText("【意见题】   " + dataItems.get(position).getTitleNumber() + ". "
					+ dataItems.get(position).getQuestionName());
			ForegroundColorSpan colorSpan = new ForegroundColorSpan(mContext.getResources().getColor(
					R.color.colorPrimary));
			SpannableStringBuilder spannableStringBuilder = new SpannableStringBuilder(
					viewHolder.question.getText().toString());
			// Offsets 0 to 5 cover exactly the bracketed label "【意见题】", which is five characters,
			// so only the label takes the primary colour.
			spannableStringBuilder.setSpan(colorSpan, 0, 5,
					Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);// 设置颜色
			viewHolder.question.setText(spannableStringBuilder);
			// 问答题
			View fillBlack = View.inflate(mContext, R.layout.item_exam_fillblack, null);
			RelativeLayout rl_exam_editlayout = (RelativeLayout) fillBlack
					.findViewById(R.id.rl_exam_editlayout);
			// The inflated layout's edit area is made visible only for this question type; the
			// fill-in-the-blank path reuses the same layout but hides its text part.
			rl_exam_editlayout.setVisibility(View.VISIBLE);
			final TextView answer_contentnum = (TextView) fillBlack
					.findViewById(R.id.answer_contentnum);
			// The counter starts at 0/300; review mode updates it after filling in the user's answer.
			// The watcher only fires on later edits.
			answer_contentnum.setText("0/300");
			final EditText answer_content = (EditText) fillBlack
					.findViewById(R.id.answer_content);
			// 设置不可编辑，显示用户答案
			if (isSeeAnswer) {
				answer_content.setEnabled(false);
				answer_content.setText(dataItems.get(position).getUserAnswer());
				answer_contentnum.setText(answer_content.getText().length() + "/300");
			}
			answer_content.addTextChangedListener(new TextWatcher() {

				@Override
				public void beforeTextChanged(CharSequence s, int start, int count, int after) {

				}

				@Override
				public void onTextChanged(CharSequence s, int start, int before, int count) {

				}

				@Override
				public void afterTextChanged(Editable s) {
					// The counter only reports the length, e.g. 12 typed characters show "12/300".
					answer_contentnum.setText(s.toString().length() + "/300");
					// 输入框输入内容，保存用户选择的答案
					if (mContext.questionInfos.get(position).getQuestionSelect().equals("")) {
						SaveQuestionInfo saveQuestionInfo = new SaveQuestionInfo(
								dataItems.get(position).getQuestionId(), dataItems.get(position)
										.getQuestionType(), dataItems.get(position).getQuestionName(), "",
								answer_content.getText().toString());
						saveQuestionInfo.setTitleNumber(dataItems.get(position).getTitleNumber());
						mContext.questionInfos.set(position, saveQuestionInfo);
					} else {
						mContext.questionInfos.get(position).setQuestionSelect(
								answer_content.getText().toString());
					}
				}
			});
			viewHolder.ll_exam_radioLayout.addView(fillBlack);
			// The page view is added to the pager and returned as its key, matching
			// isViewFromObject.
			container.addView(viewItems.get(position));
			return viewItems.get(position);
		} else if (dataItems.get(position).getQuestionType().equals("4")) {

			final List<String> answerlist = new ArrayList<>();
			// Each literal "[@]" marker in the question name is shown as a "____" blank.
			String questionTitle = dataItems.get(position).getQuestionName().replace("[@]", "____");
			// 填空题
			viewHolder.question.setText("[填空题]   " + dataItems.get(position).getTitleNumber() + ". "
					+ questionTitle);
			ForegroundColorSpan colorSpan = new ForegroundColorSpan(mContext.getResources().getColor(
					R.color.colorPrimary));
			SpannableStringBuilder spannableStringBuilder = new SpannableStringBuilder(
					viewHolder.question.getText().toString());
			// "[填空题]" is five characters, so the span covers the whole label.
			spannableStringBuilder.setSpan(colorSpan, 0, 5,
					Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);// 设置颜色
			viewHolder.question.setText(spannableStringBuilder);

			View fillBlack = View.inflate(mContext, R.layout.item_exam_fillblack, null);
			TextView tv_content = (TextView) fillBlack.findViewById(R.id.tv_content);
			tv_content.setVisibility(View.GONE);
			viewHolder.ll_exam_radioLayout.addView(fillBlack);

			// One params object is shared by every box this page creates, so they all get the same
			// width and side margins.
			LinearLayout.LayoutParams params = new RadioGroup.LayoutParams(
					LinearLayout.LayoutParams.MATCH_PARENT,
					LinearLayout.LayoutParams.WRAP_CONTENT);
			params.setMargins(10, 0, 10, 0);
			// split takes a regular expression, and [@] matches a single '@'. A name with no '@'
			// gives one part and gets this single box; "a[@]b[@]c" gives three parts and gets two
			// boxes from the loop below.
			if (dataItems.get(position).getQuestionName().split("[@]").length == 1) {
				final EditText answer_content = new EditText(mContext);
				answer_content.setBackgroundDrawable(mContext.getResources().getDrawable(R.drawable.edit_shape));
				answer_content.setHint("在此输入");
				answer_content.setTextSize(15);
				answer_content.setLayoutParams(params);
				answer_content.setGravity(4);
				answer_content.setPadding(10, 20, 10, 20);
				// Review mode shows the user's answer read-only, as for short answers.
				if (isSeeAnswer) {
					answer_content.setEnabled(false);
					answer_content.setText(dataItems.get(position).getUserAnswer());
				}
				answer_content.addTextChangedListener(new TextWatcher() {
					@Override
					public void beforeTextChanged(CharSequence s, int start, int count, int after) {
					}

					@Override
					public void onTextChanged(CharSequence s, int start, int before, int count) {
					}

					@Override
					public void afterTextChanged(Editable s) {
						// This single box tests and updates the content value, unlike the
						// free-answer box, which tests the select value.
						if (mContext.questionInfos.get(position).getQuestionContent().equals("")) {
							SaveQuestionInfo saveQuestionInfo = new SaveQuestionInfo(
									dataItems.get(position).getQuestionId(), dataItems.get(position)
											.getQuestionType(), dataItems.get(position).getQuestionName(), "",
									answer_content.getText().toString());
							saveQuestionInfo.setTitleNumber(dataItems.get(position).getTitleNumber());
							mContext.questionInfos.set(position, saveQuestionInfo);
						} else {
							mContext.questionInfos.get(position).setQuestionContent(
									answer_content.getText().toString());
						}
					}
				});
				viewHolder.ll_exam_radioLayout.addView(answer_content);
			}

			// One box per blank: the number of parts minus one, so it runs zero times when the
			// single box above was added.
			for (int i = 0; i < (dataItems.get(position).getQuestionName().split("[@]").length - 1); i++) {
				final EditText answer_content = new EditText(mContext);
				answer_content.setBackgroundDrawable(mContext.getResources().getDrawable(R.drawable.edit_shape));
				answer_content.setHint("在此输入");
				answer_content.setTextSize(15);
				answer_content.setLayoutParams(params);
				answer_content.setGravity(4);
				answer_content.setPadding(10, 20, 10, 20);
				// Copies the loop index into a final so the watcher can find this box's slot in
				// answerlist.
				final int finalI = i;
				// Review mode shows this blank's part of the user's answer read-only; the parts are
				// joined with "♩".
				if (isSeeAnswer) {
					String userAnswer = dataItems.get(position).getUserAnswer();
					// A limit of -1 keeps trailing empty parts, so "x♩" yields two parts and the
					// second box shows an empty string; boxes beyond the stored parts also show
					// "".
					String[] answers = userAnswer == null ? new String[0] : userAnswer.split("♩", -1);
					answer_content.setEnabled(false);
					answer_content.setText(finalI < answers.length ? answers[finalI] : "");
				}
				TextWatcher textWatcher = new TextWatcher() {
					@Override
					public void beforeTextChanged(CharSequence s, int start, int count, int after) {

					}

					@Override
					public void onTextChanged(CharSequence s, int start, int before, int count) {

					}

					@Override
					public void afterTextChanged(Editable s) {
						// While the saved answer is empty (a first edit, or every box cleared):
						// build one slot per blank anew, each ending in "♩" except the last.
						// Then prefix this box's text to its slot. With 3 blanks and "a" typed
						// in box 1 this gives "♩a♩", the joined answer for all blanks.
						if (mContext.questionInfos.get(position).getQuestionContent().equals("")) {
							// 每个空之间用"♩"分隔，最后一个空不加
							answerlist.clear();
							// The slot count is derived from the same split as the loop above, so
							// every box index has a slot.
							int size = dataItems.get(position).getQuestionName().split("[@]").length - 1;
							for (int j = 0; j < size; j++) {
								if (j + 1 == size) {
									answerlist.add("");
								} else {
									answerlist.add("♩");
								}
							}
							// answerlist is shared by every box of this page. It is only built
							// here, so the else branch below relies on a prior first edit having
							// sized it.
							answerlist.set(finalI, answer_content.getText().toString() + answerlist.get(finalI));
							// Joining the slots gives the string stored for the whole question.
							StringBuilder builder = new StringBuilder();
							for (String item : answerlist) {
								builder.append(item);
							}
							SaveQuestionInfo saveQuestionInfo = new SaveQuestionInfo(
									dataItems.get(position).getQuestionId(), dataItems.get(position)
									.getQuestionType(), dataItems.get(position).getQuestionName(), "",
									builder.toString());
							saveQuestionInfo.setTitleNumber(dataItems.get(position).getTitleNumber());
							mContext.questionInfos.set(position, saveQuestionInfo);
						} else {
							// Later edits rewrite only this box's slot, adding "♩" unless it is
							// the last slot. With three blanks and the saved "♩a♩", typing "b" in
							// the last box gives "♩a♩b", and then "c" in the first gives "c♩a♩b".
							if (finalI + 1 == answerlist.size()) {
								answerlist.set(finalI, answer_content.getText().toString());
							} else {
								answerlist.set(finalI, answer_content.getText().toString() + "♩");
							}


							StringBuilder builder = new StringBuilder();
							for (String item : answerlist) {
								builder.append(item);
							}

							// The existing entry is updated in place rather than replaced once an
							// answer has been stored.
							mContext.questionInfos.get(position).setQuestionContent(builder.toString());
						}
					}
				};

				answer_content.addTextChangedListener(textWatcher);
				viewHolder.ll_exam_radioLayout.addView(answer_content);
			}
			container.addView(viewItems.get(position));
			return viewItems.get(position);
		}
		// Reached for every type code except "3" and "4". The span again colours the first five
		// characters, the length of the bracketed label.
		ForegroundColorSpan colorSpan = new ForegroundColorSpan(mContext.getResources().getColor(
				R.color.colorPrimary));
		SpannableStringBuilder spannableStringBuilder = new SpannableStringBuilder(
				viewHolder.question.getText().toString());
		spannableStringBuilder.setSpan(colorSpan, 0, 5,
				Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);// 设置颜色
		viewHolder.question.setText(spannableStringBuilder);

		// 构造一个答案数组
		List<AnswerItem> answerItemList = dataItems.get(position).getAnswerItemList();
		// Each option reads flag, colon and title, indented by three spaces; e.g. flag "A" and
		// title "Yes" give "   A:  Yes".
		String[] options = new String[answerItemList.size()];
		for (int i = 0; i < answerItemList.size(); i++) {
			options[i] = answerItemList.get(i).getThemeItemFlag() + ":  "
					+ answerItemList.get(i).getThemeItemTitle();
			options[i] = "   " + options[i];
		}
		addCheckBox(viewHolder.ll_exam_radioLayout, options, position, answerItemList,
				dataItems.get(position).getRightAnswer(),
				dataItems.get(position).getUserAnswer());
		container.addView(viewItems.get(position));
		return viewItems.get(position);
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		// The view stays in viewItems after removal, so instantiating the same position again adds
		// the same view object back.
		container.removeView(viewItems.get(position));
	}

	/**
	 * 生成单/多选文字部分
	 * 
	 * @param optionLayout
	 * @param options
	 */
	public void addCheckBox(final LinearLayout optionLayout, String[] options,
			/** 当前的页数 */
			final int position, final List<AnswerItem> answerItemList,
			final String rightAnswer, String userAnswer) {
		// Builds one CheckBox per option and adds them to optionLayout in order. In answer mode it
		// records choices in the activity's questionInfos; in review mode it marks the user's
		// choice as right or wrong.
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		params.setMargins(10, 15, 10, 15);
		// Kept as an array so every click listener can reach the sibling boxes and clear them for
		// single choice.
		final CheckBox[] newCB = new CheckBox[options.length];
		for (int i = 0; i < options.length; i++) {
			newCB[i] = new CheckBox(mContext);
			newCB[i].setText(options[i]);
			newCB[i].setTextSize(15);
			newCB[i].setLayoutParams(params);
			// Without a button drawable, checked and selected states show only through the
			// background drawable and text colour.
			newCB[i].setButtonDrawable(null);
			newCB[i].setMinHeight(DpPxUtil.dip2px(mContext, 44f));
			newCB[i].setTextColor(mContext.getResources().getColor(R.color.black));
			newCB[i].setGravity(Gravity.CENTER_VERTICAL); // 设置文字居中显示
			newCB[i].setBackgroundDrawable(mContext.getResources().getDrawable(
					isSeeAnswer ? R.drawable.answer_view_color : R.drawable.view_color));
			// Review-mode boxes are disabled, so the listeners below also guard on isSeeAnswer.
			newCB[i].setEnabled(!isSeeAnswer);
			// Every code other than "2", true/false included, is handled as single choice.
			if (!dataItems.get(position).getQuestionType().equals("2")) {
				// 单选 选中项用选取的颜色表示
				if (isSeeAnswer) {
					// 查看答案
					if (showFlag) {
						// Only an option whose flag equals the whole user answer is marked:
						// selected when that answer equals the right answer, checked otherwise.
						if (answerItemList.get(i).getThemeItemFlag().equals(userAnswer)) {
							// 选中的答案是正确答案则设为selected，否则设为checked
							if (!userAnswer.isEmpty() && userAnswer.equals(rightAnswer)) {
								newCB[i].setSelected(true);
							} else {
								newCB[i].setChecked(true);
							}
						}
					}
				}

				final int finalI = i;
				newCB[i].setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						if (!isSeeAnswer) {
							// The click has already toggled the box. If it is now checked, this
							// option becomes the answer; if the click unchecked it, the else
							// branch checks it again, so a single choice cannot be cleared by
							// clicking it twice.
							if (newCB[finalI].isChecked()) {
								if (mContext.questionInfos.get(position).getQuestionSelect().equals("")) {
									// 用户选择答案。保存起来，方便提交
									SaveQuestionInfo saveQuestionInfo = new SaveQuestionInfo(dataItems
											.get(position).getQuestionId(),
											dataItems.get(position).getQuestionType(),
											dataItems.get(position).getQuestionName(), answerItemList.get(
											finalI).getThemeItemFlag());
									saveQuestionInfo.setTitleNumber(dataItems.get(position).getTitleNumber());
									mContext.questionInfos.set(position, saveQuestionInfo);
								} else {

									mContext.questionInfos.get(position).setQuestionSelect(
											answerItemList.get(finalI).getThemeItemFlag());
								}

								// Exactly one box stays checked, shown in white text; all others
								// are unchecked and shown in black.
								for (int j = 0; j < newCB.length; j++) {
									if (j == finalI) {
										newCB[j].setChecked(true);
										newCB[j].setTextColor(mContext.getResources().getColor(R.color.white));
									} else {
										newCB[j].setChecked(false);
										newCB[j].setTextColor(mContext.getResources().getColor(R.color.black));
									}
								}

							} else {
								newCB[finalI].setChecked(true);
							}

						}

					}
				});

			} else {
				// 多选
				if (isSeeAnswer && showFlag) {
					// A substring test on the concatenated flags, e.g. flag "C" matches user
					// answer "AC"; a null answer or right answer marks nothing.
					if (userAnswer != null && userAnswer.contains(answerItemList.get(i).getThemeItemFlag())) {
						if (rightAnswer != null && rightAnswer.contains(answerItemList.get(i).getThemeItemFlag())) {
							newCB[i].setSelected(true);
						} else {
							newCB[i].setChecked(true);
						}
					}
				}

				final int finalI = i;
				newCB[i].setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

					@Override
					public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
						if (!isSeeAnswer) {
							if (isChecked) {
								if (mContext.questionInfos.get(position).getQuestionSelect().equals("")) {
									SaveQuestionInfo saveQuestionInfo = new SaveQuestionInfo(dataItems
											.get(position).getQuestionId(),
											dataItems.get(position).getQuestionType(),
											dataItems.get(position).getQuestionName(), answerItemList.get(
											finalI).getThemeItemFlag());
									saveQuestionInfo.setTitleNumber(dataItems.get(position).getTitleNumber());
									mContext.questionInfos.set(position, saveQuestionInfo);
								} else {
									// Flags are appended in click order, so checking C and then A
									// stores "CA".
									mContext.questionInfos.get(position).setQuestionSelect(
											mContext.questionInfos.get(position).getQuestionSelect()
													+ answerItemList.get(finalI).getThemeItemFlag());
								}
								newCB[finalI].setTextColor(mContext.getResources().getColor(R.color.white));
							} else {

								// Unchecking removes every occurrence of this option's flag from
								// the stored string.
								mContext.questionInfos.get(position).setQuestionSelect(
										mContext.questionInfos
												.get(position)
												.getQuestionSelect()
												.replace(answerItemList.get(finalI).getThemeItemFlag(), ""));
								newCB[finalI].setTextColor(mContext.getResources().getColor(R.color.black));
							}

						}

					}
				});

			}

			optionLayout.addView(newCB[i]);
		}
	}

	/**
	 * Groups the question-title, option-container and review-row views looked up for one page.
	 */
	public class ViewHolder {
		TextView question;// 题目
		LinearLayout ll_exam_radioLayout;// 单选或多选
		TextView tvRightAnswer;
		TextView tvScore;
		TextView tvAnswerParsing;
		TextView tvUserAnswer;
	}
}
