/*
 * Fills a ViewPager with one survey question per page. Each page's widgets are built the first
 * time the page is shown, and the respondent's answers are written back into the activity's
 * questionInfos list at the page's index. instantiateItem takes the pre-inflated page view and the
 * AnSwerInfo at the same position and sets a colored, type-tagged title. It then adds inputs for
 * the question type: a counted text box for opinion questions, text boxes for fill-in questions,
 * and checkbox options with an optional free-text box for choice questions. viewItems, dataItems
 * and questionInfos share one index and need an element for every page.
 */
package com.sytanix.hainan.question;

import android.support.v4.view.PagerAdapter;
import android.text.Editable;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextWatcher;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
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

import exam.bean.AnSwerInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * 问卷的viewpage适配器
 */

public class TrainAssessSubmitAdapter extends PagerAdapter {

    /**
     * Activity whose questionInfos list holds one SaveQuestionInfo per page; every listener below
     * reads and replaces entries there by the captured page position, so that list must already
     * hold a non-null entry with non-null select and content strings at each position.
     */
    LearningSurveyDetailActivity mContext;
    /**
     * Pre-inflated page views, one per question; getCount uses its size, so dataItems is read at
     * the same indexes and must be at least as long.
     */
    List<View> viewItems;
    List<AnSwerInfo> dataItems;
    /**
     * Set to the page being instantiated; the opinion and fill-in branches declare a local of the
     * same name for the inflated answer layout, which hides this field inside those branches.
     */
    View convertView;
    /**
     * Pages whose widgets have already been added; destroyItem does not remove entries here, so a
     * page scrolled away and back is only re-attached, keeping typed text, checked boxes and
     * listeners instead of adding a second set of inputs.
     */
    List<View> builtViews = new ArrayList<View>();

    public TrainAssessSubmitAdapter(LearningSurveyDetailActivity mContext, List<View> viewItems, List<AnSwerInfo> dataItems) {
        this.mContext = mContext;
        this.viewItems = viewItems;
        this.dataItems = dataItems;
    }

    /**
     * Holds the title view and the answer container of the page being built; a new holder is
     * created on every instantiateItem call and is not stored on the view.
     */
    public class ViewHolder {
        TextView question;
        LinearLayout ll_exam_radioLayout;
    }

    @Override
    public Object instantiateItem(ViewGroup container, final int position) {
        ViewHolder holder = new ViewHolder();
        convertView = viewItems.get(position);
        // A page that was built before is put back into the container as is, because running the
        // build steps again would append duplicate inputs to its answer container.
        if (builtViews.contains(convertView)) {
            container.addView(convertView);
            return convertView;
        }
        builtViews.add(convertView);
        Log.e("instantiateItem", dataItems.get(position).isTextFlag() + "");

        holder.question = convertView.findViewById((R.id.tv_exam_questiontitle));
        holder.ll_exam_radioLayout = convertView.findViewById(R.id.ll_exam_radioLayout);
        // Type codes are compared as strings: "1" single choice, "2" multiple choice, "0"
        // true/false, "3" opinion, "4" fill in the blank; the first three fall through to the
        // shared checkbox code after this chain.
        if (dataItems.get(position).getQuestionType().equals("1")) {
            holder.question.setText("【单选题】   " + dataItems.get(position).getQuestionName());
        } else if (dataItems.get(position).getQuestionType().equals("2")) {
            holder.question.setText("【多选题】   " + dataItems.get(position).getQuestionName());
        } else if (dataItems.get(position).getQuestionType().equals("0")) {
            holder.question.setText("【判断题】   " + dataItems.get(position).getQuestionName());

        } else if (dataItems.get(position).getQuestionType().equals("3")) {
            holder.question.setText("【意见题】   " + dataItems.get(position).getQuestionName());
            ForegroundColorSpan colorSpan = new ForegroundColorSpan(
                    mContext.getResources().getColor(R.color.colorPrimary));
            SpannableStringBuilder builder = new SpannableStringBuilder(holder.question.getText().toString());
            // Colors characters 0 to 5, which is exactly the five-character bracketed tag at the
            // start of the title, e.g. 【意见题】.
            builder.setSpan(colorSpan, 0, 5, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            holder.question.setText(builder);

            View convertView = View.inflate(mContext, R.layout.item_exam_fillblack, null);
            RelativeLayout rl_exam_editlayout = convertView.findViewById(R.id.rl_exam_editlayout);
            rl_exam_editlayout.setVisibility(View.VISIBLE);
            final TextView answer_contentnum = convertView.findViewById(R.id.answer_contentnum);
            // The counter shows the current text length against 300 and is refreshed on every edit
            // by the watcher below.
            answer_contentnum.setText("0" + "/300");
            final EditText answer_content = convertView.findViewById(R.id.answer_content);
            answer_content.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {

                }

                @Override
                public void afterTextChanged(Editable s) {
                    answer_contentnum.setText(s.toString().length() + "/300");
                    // While the stored entry's selection is empty the entry is replaced by a new
                    // one with an empty selection and the text as content, so every edit goes
                    // through this branch; the else branch only runs when the entry already
                    // carries a selection, and then it writes the text into the selection field.
                    if (mContext.questionInfos.get(position).getQuestionSelect().equals("")) {
                        SaveQuestionInfo info = new SaveQuestionInfo(dataItems.get(position).getQuestionId(), dataItems.get
                                (position).getQuestionType(), dataItems.get(position).getQuestionName(), "", answer_content.getText().toString());
                        mContext.questionInfos.set(position, info);
                    } else {
                        mContext.questionInfos.get(position).setQuestionSelect(answer_content.getText().toString());
                    }
                }
            });
            holder.ll_exam_radioLayout.addView(convertView);
            container.addView(viewItems.get(position));
            return viewItems.get(position);
        } else if (dataItems.get(position).getQuestionType().equals("4")) {
            // Shared by every blank's watcher on this page; it holds one piece per blank, each
            // ending in the "♩" separator except the last, and joining the pieces gives the stored
            // content.
            final List<String> answerlist = new ArrayList();
            // The title shows each literal "[@]" marker as a line, but the split calls below take
            // "[@]" as a regex character class, so they split on every "@". For example
            // "X[@]Y[@]Z" splits into "X[", "]Y[", "]Z", three parts and so two blanks.
            String blankedTitle = dataItems.get(position).getQuestionName().replace("[@]", "____");
            holder.question.setText("[填空题]   " + blankedTitle);
            ForegroundColorSpan colorSpan = new ForegroundColorSpan(
                    mContext.getResources().getColor(R.color.colorPrimary));
            SpannableStringBuilder builder = new SpannableStringBuilder(holder.question.getText().toString());
            builder.setSpan(colorSpan, 0, 5, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            holder.question.setText(builder);
            View convertView = View.inflate(mContext, R.layout.item_exam_fillblack, null);
            TextView tv_content = convertView.findViewById(R.id.tv_content);
            tv_content.setVisibility(View.GONE);
            holder.ll_exam_radioLayout.addView(convertView);
            // RadioGroup.LayoutParams is a subclass of LinearLayout.LayoutParams; this one
            // instance is given to every text box added on the page.
            LinearLayout.LayoutParams params = new RadioGroup.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            params.setMargins(10, 30, 10, 0);
            // A question name with no "@" splits into one part, meaning no marked blank, so a
            // single free answer box is added instead; the loop below adds nothing in that case.
            if (dataItems.get(position).getQuestionName().split("[@]").length == 1) {
                final EditText answer_content = new EditText(mContext);
                answer_content.setBackgroundDrawable(mContext.getResources().getDrawable(R.drawable.edit_shape));
                answer_content.setHint("在此输入");
                answer_content.setTextSize(16);
                answer_content.setLayoutParams(params);
                answer_content.setGravity(4);
                answer_content.setPadding(10, 20, 10, 20);

                answer_content.addTextChangedListener(new TextWatcher() {

                    @Override
                    public void onTextChanged(CharSequence s, int start, int before,
                                              int count) {

                    }

                    @Override
                    public void beforeTextChanged(CharSequence s, int start,
                                                  int count, int after) {

                    }

                    @Override
                    public void afterTextChanged(Editable editable) {

                        // The first edit replaces the stored entry with one whose content is the
                        // typed text; later edits update the content in place, and clearing the
                        // box brings back the replacing branch.
                        if (mContext.questionInfos.get(position).getQuestionContent().equals("")) {
                            SaveQuestionInfo info = new SaveQuestionInfo(dataItems.get(position).getQuestionId(),
                                    dataItems.get(position).getQuestionType(),
                                    dataItems.get(position).getQuestionName(),
                                    "", answer_content.getText().toString());
                            mContext.questionInfos.set(position, info);
                        } else {
                            mContext.questionInfos.get(position).setQuestionContent(answer_content.getText().toString());
                        }
                    }

                });
                holder.ll_exam_radioLayout.addView(answer_content);
            }
            // Adds one answer box per blank, parts minus one, with finalI remembering which blank
            // the box fills.
            for (int i = 0; i < dataItems.get(position).getQuestionName().split("[@]").length - 1; i++) {
                final int finalI = i;
                EditText answer_content = new EditText(mContext);
                answer_content.setBackgroundDrawable(mContext.getResources().getDrawable(R.drawable.edit_shape));
                answer_content.setHint("在此输入");
                answer_content.setTextSize(16);
                answer_content.setLayoutParams(params);
                answer_content.setGravity(4);
                answer_content.setPadding(10, 20, 10, 20);

                final EditText finalAnswer_content = answer_content;
                answer_content.addTextChangedListener(new TextWatcher() {

                    @Override
                    public void onTextChanged(CharSequence s, int start, int before,
                                              int count) {

                    }

                    @Override
                    public void beforeTextChanged(CharSequence s, int start,
                                                  int count, int after) {

                    }

                    @Override
                    public void afterTextChanged(Editable editable) {
                        // Empty stored content means no blank has been answered yet, so the pieces
                        // are rebuilt from scratch. For three blanks the list is "♩","♩","", and
                        // typing "a" in blank 1 makes it "♩","a♩","" and the stored content "♩a♩".
                        if (mContext.questionInfos.get(position).getQuestionContent().equals("")) {
                            answerlist.clear();
                            int blankCount = dataItems.get(position).getQuestionName().split("[@]").length - 1;
                            // one entry per blank, separated by "♩" except after the last one
                            for (int i = 0; i < blankCount; ) {
                                i++;
                                if (i == blankCount) {
                                    answerlist.add("");
                                } else {
                                    answerlist.add("♩");
                                }
                            }
                            // The blank's own separator is kept by appending the old piece, which
                            // is "♩" for every blank but the last.
                            answerlist.set(finalI, finalAnswer_content.getText().toString() + answerlist.get(finalI));
                            SaveQuestionInfo info = null;
                            StringBuilder builder = new StringBuilder();
                            for (String s : answerlist) {
                                builder.append(s);
                            }
                            info = new SaveQuestionInfo(dataItems.get(position).getQuestionId(),
                                    dataItems.get(position).getQuestionType(),
                                    dataItems.get(position).getQuestionName(),
                                    "", builder.toString());
                            mContext.questionInfos.set(position, info);
                        } else {
                            // The list is empty when stored content exists but no box on this page
                            // has been edited yet, so it is rebuilt by splitting the content on
                            // "♩" with limit -1, which keeps trailing empty answers; for example
                            // "♩a♩" yields "♩","a♩","".
                            if (answerlist.isEmpty()) {
                                String[] saved = mContext.questionInfos.get(position).getQuestionContent().split("♩", -1);
                                for (int k = 0; k < saved.length; k++) {
                                    answerlist.add(k + 1 < saved.length ? saved[k] + "♩" : saved[k]);
                                }
                            }
                            // Only the last piece goes without a separator; "last" is judged by
                            // the list size, which comes from the stored content when the list was
                            // rebuilt above.
                            if ((finalI + 1) == answerlist.size()) {
                                answerlist.set(finalI, finalAnswer_content.getText().toString());
                            } else {
                                answerlist.set(finalI, finalAnswer_content.getText().toString() + "♩");
                            }
                            StringBuilder builder = new StringBuilder();
                            for (String s : answerlist) {
                                builder.append(s);
                            }
                            mContext.questionInfos.get(position).setQuestionContent(builder.toString());
                        }
                    }

                });
                holder.ll_exam_radioLayout.addView(answer_content);
            }
            container.addView((viewItems.get(position)));
            return viewItems.get(position);
        }
        // Choice questions reach this point with their tagged title already set, and the first
        // five characters are colored the same way as the other types.
        ForegroundColorSpan colorSpan = new ForegroundColorSpan(
                mContext.getResources().getColor(R.color.colorPrimary));
        SpannableStringBuilder builder = new SpannableStringBuilder(holder.question.getText().toString());
        builder.setSpan(colorSpan, 0, 5, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        holder.question.setText(builder);

        String[] optionTexts = new String[dataItems.get(position).getAnswerItemList().size()];
        for (int j = 0; j < dataItems.get(position).getAnswerItemList().size(); j++) {

            // Each option reads as three spaces, the option flag, a colon and the option title;
            // the flag alone is what gets stored as the selection.
            optionTexts[j] = "   " + dataItems.get(position).getAnswerItemList().get(j).getThemeItemFlag()
                    + ":  " + dataItems.get(position).getAnswerItemList().get(j).getThemeItemTitle();
        }
        addCheckBox(holder.ll_exam_radioLayout, optionTexts, position);
        container.addView((viewItems.get(position)));
        return (viewItems.get(position));
    }

    /**
     * Adds one checkbox per option string to the layout, in order, with listeners that write
     * selections to the entry at position; option i maps to answer item i of that question, and an
     * optional free-text box is added after the loop.
     */
    public void addCheckBox(LinearLayout layout, String[] string, final int position) {
        // Create LayoutParams用于创建checkBox的参数
        LinearLayout.LayoutParams params = new RadioGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        params.setMargins(10, 30, 10, 0);
        final CheckBox[] checkbox = new CheckBox[string.length];
        for (int i = 0; i < string.length; i++) {
            final int finalI = i;
            checkbox[i] = new CheckBox(mContext);
            checkbox[i].setText(string[i]);
            checkbox[i].setTextSize(16);
            checkbox[i].setLayoutParams(params);
            // The checkbox mark is removed, so a selected option is shown only by the primary text
            // color the listeners set.
            checkbox[i].setButtonDrawable(null);
            checkbox[i].setTextColor(mContext.getResources().getColor(R.color.black));
            checkbox[i].setBackgroundDrawable(mContext.getResources().getDrawable(R.drawable.view_color));
            // Every type other than "2" behaves as single choice, handled through click events so
            // that the programmatic setChecked calls below do not fire any answer-saving code.
            if (!dataItems.get(position).getQuestionType().equals("2")) {
                checkbox[i].setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // The click has already toggled the box, so checked here means an option
                        // was just selected; selecting stores its flag and empties the stored
                        // content, which drops any text from the free-text box.
                        if (checkbox[finalI].isChecked()) {
                            SaveQuestionInfo info = null;
                            if (mContext.questionInfos.get(position).getQuestionSelect().equals("")) {
                                info = new SaveQuestionInfo(dataItems.get(position).getQuestionId(), dataItems.get
                                        (position).getQuestionType(),
                                        dataItems.get(position).getQuestionName(),
                                        dataItems.get(position).getAnswerItemList().get(finalI).getThemeItemFlag(), "");
                                mContext.questionInfos.set(position, info);
                            } else {
                                mContext.questionInfos.get(position).
                                        setQuestionSelect(dataItems.get(position).getAnswerItemList().get(finalI).getThemeItemFlag());
                                mContext.questionInfos.get(position).setQuestionContent("");
                            }
                            // Keeps exactly one box checked and colored: the clicked one is set,
                            // every other box is cleared.
                            for (int i = 0; i < checkbox.length; i++) {
                                if (i == finalI) {
                                    checkbox[i].setChecked(true);
                                    checkbox[i].setTextColor(mContext.getResources().getColor(R.color.colorPrimary));
                                } else {
                                    checkbox[i].setChecked(false);
                                    checkbox[i].setTextColor(mContext.getResources().getColor(R.color.black));
                                }
                            }
                        } else {
                            // Clicking the box that was already selected unchecks it; re-checking
                            // keeps the question answered.
                            checkbox[finalI].setChecked(true);
                        }
                    }
                });
            } else {
                // Multiple choice saves through checked-change events, so each toggle adds or
                // removes that option's flag.
                checkbox[i].setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                        SaveQuestionInfo info = null;
                        if (isChecked) {
                            // Flags are joined in the order the boxes were ticked, not option
                            // order: ticking C then A stores "CA"; when the selection was empty a
                            // new entry is stored that keeps the existing content text.
                            if (mContext.questionInfos.get(position).getQuestionSelect().equals("")) {
                                info = new SaveQuestionInfo(dataItems.get(position).getQuestionId(),
                                        dataItems.get(position).getQuestionType(),
                                        dataItems.get(position).getQuestionName(),
                                        dataItems.get(position).getAnswerItemList().get(finalI).getThemeItemFlag(),
                                        mContext.questionInfos.get(position).getQuestionContent());

                                mContext.questionInfos.set(position, info);
                            } else {
                                mContext.questionInfos.get(position).
                                        setQuestionSelect(mContext.questionInfos.get(position).getQuestionSelect() +
                                                dataItems.get(position).getAnswerItemList().get(finalI).getThemeItemFlag());
                            }
                            checkbox[finalI].setTextColor(mContext.getResources().getColor(R.color.colorPrimary));
                        } else {
                            // Unticking removes that flag with String.replace, which deletes every
                            // occurrence of the flag's text, e.g. "CA" becomes "C" when A is
                            // unticked.
                            mContext.questionInfos.get(position).
                                    setQuestionSelect(
                                            mContext.questionInfos.get(position).
                                                    getQuestionSelect().replace(
                                                    dataItems.get(position).getAnswerItemList().get(finalI).getThemeItemFlag(),
                                                    ""));

                            checkbox[finalI].setTextColor(mContext.getResources().getColor(R.color.black));
                        }
                    }
                });
            }
            layout.addView(checkbox[i]);
        }
        // When the question allows extra text, a free-text box goes in at child index equal to the
        // number of options, which is right after the checkboxes when the layout held no children
        // before them.
        if (dataItems.get(position).isTextFlag()) {
            final EditText editText = new EditText(mContext);
            editText.setBackgroundDrawable(mContext.getResources().getDrawable(R.drawable.edit_shape));
            editText.setHint("其他在此输入");
            editText.setTextSize(16);
            editText.setLayoutParams(params);
            editText.setGravity(4);
            editText.setPadding(10, 20, 10, 20);
            layout.addView(editText, string.length);

            editText.addTextChangedListener(new TextWatcher() {
                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                }

                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                }

                @Override
                public void afterTextChanged(Editable editable) {
                    Log.e("editable", editable.toString());
                    // Each edit overwrites the content of the stored entry directly; selections
                    // are left as they are, though a later single-choice click empties this
                    // content again.
                    mContext.questionInfos.get(position).setQuestionContent(editable.toString());

                }
            });
        }

    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // Only detaches the view; its widgets stay built and builtViews still lists it, so the
        // next instantiateItem for this position just re-adds it.
        container.removeView(viewItems.get(position));
    }

    @Override
    public int getCount() {
        // A null view list counts as an empty pager instead of throwing.
        if (viewItems == null) {
            return 0;
        }
        return viewItems.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // instantiateItem returns the page view itself as the key object, so identity comparison
        // is enough.
        return view == object;
    }
}
