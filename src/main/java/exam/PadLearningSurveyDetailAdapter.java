/*
 * Pages through a list of survey questions, one prebuilt view per page, filling each page's title
 * and answer controls from the matching question record and writing each answer back into the host
 * activity's questionInfos list at the same index. instantiateItem picks the controls by question
 * type: type "3" gets one text box with a character counter, type "4" gets one input per blank,
 * and the other types go through addCheckBox, which builds option boxes with single-choice
 * behavior, or multi-choice behavior for type "2". Listeners either replace the questionInfos
 * entry with a new SaveQuestionInfo or change it in place, so that list must already hold a
 * non-null entry with non-null select and content strings at each position. viewItems, dataItems
 * and questionInfos are read with the same position index.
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

public class PadLearningSurveyDetailAdapter extends PagerAdapter {
    /**
     * Host activity: every answer listener reads and writes its questionInfos list, and it also
     * supplies resources and the context for the widgets built here.
     */
    PadLearningSurveyDetailActivity mContext;
    List<View> viewItems;
    List<AnSwerInfo> dataItems;
    /**
     * Holds the view of the page most recently instantiated; only instantiateItem reads it.
     */
    View convertView;

    /**
     * The lists are kept as passed in; page n shows viewItems[n] filled from dataItems[n], so
     * dataItems needs at least as many entries as viewItems.
     */
    public PadLearningSurveyDetailAdapter(PadLearningSurveyDetailActivity mContext, List<View> viewItems, List<AnSwerInfo> dataItems) {
        this.mContext = mContext;
        this.viewItems = viewItems;
        this.dataItems = dataItems;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // Removes the same view instance that instantiateItem added for this position.
        container.removeView(viewItems.get(position));
    }

    @Override
    public boolean isViewFromObject(View arg0, Object arg1) {
        // instantiateItem returns the page view itself as the key object, so identity comparison
        // matches a page to its key.
        return arg0 == arg1;
    }

    @Override
    public int getCount() {

        // A null view list yields no pages rather than failing.
        return viewItems == null ? 0 : viewItems.size();

    }

    /**
     * Groups the title and the answer container found in one page; a new holder is made per
     * instantiateItem call and is not stored on the view.
     */
    public class ViewHolder {
        TextView question;
        LinearLayout ll_exam_radioLayout;
    }

    @Override
    public Object instantiateItem(final ViewGroup container, final int position) {
        // Type strings "1", "2" and "0" only set the title and fall through to the shared option
        // path at the end; "3" and "4" build their own controls and return early.
        ViewHolder viewHolder = new ViewHolder();
        convertView = viewItems.get(position);
        viewHolder.question = convertView.findViewById(R.id.tv_exam_questiontitle);
        viewHolder.ll_exam_radioLayout = convertView.findViewById(R.id.ll_exam_radioLayout);
        final List<AnswerItem> answerItemList;
        final String[] options;
        if (dataItems.get(position).getQuestionType().equals("1")) {
            viewHolder.question.setText("【单选题】" + "   " + dataItems.get(position).getTitleNumber() + "." +
                    " " + dataItems.get(position).getQuestionName());
        } else if (dataItems.get(position).getQuestionType().equals("2")) {
            viewHolder.question.setText("【多选题】" + "   " + dataItems.get(position).getTitleNumber() + "." +
                    " " + dataItems.get(position).getQuestionName());
        } else if (dataItems.get(position).getQuestionType().equals("0")) {
            viewHolder.question.setText("【判断题】" + "   " + dataItems.get(position).getTitleNumber() + "." +
                    " " + dataItems.get(position).getQuestionName());
        } else if (dataItems.get(position).getQuestionType().equals("3")) {
            viewHolder.question.setText("【意见题】" + "   " + dataItems.get(position).getTitleNumber() + "." +
                    " " + dataItems.get(position).getQuestionName());
            // The title is rebuilt as a spannable from its plain text so the type label can be
            // drawn in the primary color.
            ForegroundColorSpan red = new ForegroundColorSpan((mContext.getResources().getColor(R.color.colorPrimary)));
            SpannableStringBuilder builder = new SpannableStringBuilder(viewHolder.question.getText().toString());
            // The span covers the first five characters, the bracketed type label.
            builder.setSpan(red, 0, 5, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            viewHolder.question.setText(builder);
            View view = View.inflate(mContext, R.layout.item_exam_fillblack, null);
            RelativeLayout rl_exam_editlayout = view.findViewById(R.id.rl_exam_editlayout);
            rl_exam_editlayout.setVisibility(View.VISIBLE);
            final TextView answer_contentnum = view.findViewById(R.id.answer_contentnum);
            // A fresh box starts with an empty counter.
            answer_contentnum.setText("0/300");
            final EditText answer_content = view.findViewById(R.id.answer_content);

            answer_content.addTextChangedListener(new TextWatcher() {

                @Override
                public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

                }

                @Override
                public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

                }

                @Override
                public void afterTextChanged(Editable editable) {
                    // The counter shows the current length against 300, so 12 typed characters
                    // show "12/300".
                    answer_contentnum.setText(editable.toString().length() + "/300");

                    // The test reads the select field, while the text goes into the slot where
                    // addCheckBox passes the saved content; the rebuilt entry has an empty select,
                    // so while select stays empty each edit replaces the entry with a new one
                    // holding id, type, name, title number and the current text.
                    if (mContext.questionInfos.get(position).getQuestionSelect().equals("")) {
                        // The empty string fills the slot where addCheckBox passes the chosen
                        // flag.
                        SaveQuestionInfo saveQuestionInfo = new SaveQuestionInfo(dataItems.get(position).getQuestionId(),
                                dataItems.get(position).getQuestionType(),
                                dataItems.get(position).getQuestionName(), "", answer_content.getText().toString());
                        saveQuestionInfo.setTitleNumber(dataItems.get(position).getTitleNumber());
                        mContext.questionInfos.set(position, saveQuestionInfo);
                    } else {
                        // Reached only when select already holds something; the text is then
                        // written into select.
                        mContext.questionInfos.get(position).setQuestionSelect(answer_content.getText().toString());
                    }

                }
            });
            // The box goes under the title, and this type returns without reaching the option path
            // below.
            viewHolder.ll_exam_radioLayout.addView(view);
            container.addView(viewItems.get(position));
            return viewItems.get(position);
        } else if (dataItems.get(position).getQuestionType().equals("4")) {
            // 填空题
           final  List<String> answerlist = new ArrayList<>();

            // Literal replacement shows each "[@]" marker as a line of underscores, so "A[@]B"
            // displays "A____B".
            String repl = dataItems.get(position).getQuestionName().replace("[@]", "____");

            viewHolder.question.setText("[填空题]" + "   " + dataItems.get(position).getTitleNumber() + "." +
                    " " + repl);
            ForegroundColorSpan red = new ForegroundColorSpan((mContext.getResources().getColor(R.color.colorPrimary)));
            SpannableStringBuilder builder = new SpannableStringBuilder(viewHolder.question.getText().toString());
            // The fill-in label uses square brackets, but it is also five characters wide, so the
            // same span applies.
            builder.setSpan(red, 0, 5, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            viewHolder.question.setText(builder);
            View view = View.inflate(mContext, R.layout.item_exam_fillblack, null);
            TextView tv_content = view.findViewById(R.id.tv_content);
            tv_content.setVisibility(View.GONE);
            viewHolder.ll_exam_radioLayout.addView(view);
            // One params object is shared by every input on this page; the margins are raw pixel
            // values.
            LinearLayout.LayoutParams params = new RadioGroup.LayoutParams(RadioGroup.LayoutParams.MATCH_PARENT,
                    RadioGroup.LayoutParams.WRAP_CONTENT);
            params.setMargins(10, 0, 10, 0);
            // split takes a regex, and "[@]" as a regex matches a single "@", so the name is cut
            // at each "@": "A[@]B[@]C" gives "A[", "]B[", "]C", three pieces and two blanks. A
            // name with no "@" gives one piece, so one box is added here and the loop below adds
            // none.
            if (dataItems.get(position).getQuestionName().split("[@]").length == 1) {
                EditText answer_content = new EditText(mContext);
                answer_content.setBackgroundDrawable(mContext.getResources()
                        .getDrawable(
                                R.drawable.edit_shape));
                answer_content.setHint("在此输入");
                answer_content.setTextSize(15);
                answer_content.setLayoutParams(params);
                answer_content.setGravity(4);
                answer_content.setPadding(10, 20, 10, 20);
                answer_content.addTextChangedListener(new TextWatcher() {

                    @Override
                    public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

                    }

                    @Override
                    public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

                    }

                    @Override
                    public void afterTextChanged(Editable editable) {
                        // Both branches leave the content equal to the box's full text; the first
                        // builds a new entry when nothing is saved yet.
                        if (mContext.questionInfos.get(position).getQuestionContent().equals("")) {
                            SaveQuestionInfo saveQuestionInfo = new SaveQuestionInfo(dataItems.get(position).getQuestionId(),
                                    dataItems.get(position).getQuestionType(),
                                    dataItems.get(position).getQuestionName(), "", answer_content.getText().toString());
                            saveQuestionInfo.setTitleNumber(dataItems.get(position).getTitleNumber());
                            mContext.questionInfos.set(position, saveQuestionInfo);
                        } else {
                            mContext.questionInfos.get(position).setQuestionContent(answer_content.getText().toString());
                        }
                    }
                });
                viewHolder.ll_exam_radioLayout.addView(answer_content);
            }
            // One box per blank, pieces minus one; finalI records which slot of answerlist this
            // box writes.
            for (int i = 0; i < dataItems.get(position).getQuestionName().split("[@]").length - 1; i++) {
                final int finalI = i;
                EditText answer_content = new EditText(mContext);
                answer_content.setBackgroundDrawable(mContext.getResources()
                        .getDrawable(
                                R.drawable.edit_shape));
                answer_content.setHint("在此输入");
                answer_content.setTextSize(15);
                answer_content.setLayoutParams(params);
                answer_content.setGravity(4);
                answer_content.setPadding(10, 20, 10, 20);

                answer_content.addTextChangedListener(new TextWatcher() {

                    @Override
                    public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

                    }

                    @Override
                    public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

                    }

                    @Override
                    public void afterTextChanged(Editable editable) {

                        // the blanks' answers are joined with "♩" as separator
                        if (mContext.questionInfos.get(position).getQuestionContent().equals("")) {
                            answerlist.clear();
                            // Recounts the blanks the same way as the loop that built the boxes,
                            // so answerlist gets one slot per box.
                            int pieceCount = dataItems.get(position).getQuestionName().split("[@]").length;
                            int blankCount =pieceCount -1;
                            for (int i = 0; i < blankCount; i++) {
                                if (i+1==blankCount){
                                    answerlist.add("");
                                }else {
                                    answerlist.add("♩");
                                }

                            }

                            // An edit while the saved answer is empty (the first, or after every
                            // blank was cleared) builds answerlist anew with one slot per blank,
                            // every slot but the last holding the separator; this edit's text is
                            // prepended to its slot, so two blanks typed "a" give "a♩".
                            answerlist.set(finalI, answer_content.getText().toString()+answerlist.get(finalI));
                            // Joining the slots turns the separators into the content, e.g. ["a♩",
                            // ""] becomes "a♩".
                            StringBuilder sb = new StringBuilder();
                            for (String string : answerlist) {
                                sb.append(string);
                            }
                            SaveQuestionInfo saveQuestionInfo = new SaveQuestionInfo(dataItems.get(position).getQuestionId(),
                                    dataItems.get(position).getQuestionType(),
                                    dataItems.get(position).getQuestionName(), "", sb.toString());

                            saveQuestionInfo.setTitleNumber(dataItems.get(position).getTitleNumber());
                            mContext.questionInfos.set(position, saveQuestionInfo);
                        } else {
                            // Once content is saved, only this box's slot is rewritten: its text,
                            // plus the separator unless it is the last blank. With ["a♩", ""] and
                            // "b" typed in the second box, the slots become ["a♩", "b"] and the
                            // content "a♩b".
                            if ((finalI+1)==answerlist.size()) {
                                answerlist.set(finalI, answer_content.getText().toString());
                            }else {
                                answerlist.set(finalI, answer_content.getText().toString()+"♩");
                            }
                            StringBuilder sb = new StringBuilder();
                            for (String string : answerlist) {
                                sb.append(string);
                            }
                            mContext.questionInfos.get(position).setQuestionContent(sb.toString());
                        }
                    }
                });

                viewHolder.ll_exam_radioLayout.addView(answer_content);
            }

            container.addView(viewItems.get(position));
            return viewItems.get(position);

        }
        // Shared option path: the title set above for types "1", "2" and "0" gets its label
        // colored, then the options are built.
        ForegroundColorSpan red = new ForegroundColorSpan((mContext.getResources().getColor(R.color.colorPrimary)));
        SpannableStringBuilder builder = new SpannableStringBuilder(viewHolder.question.getText().toString());
        builder.setSpan(red, 0, 5, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        viewHolder.question.setText(builder);
        answerItemList = dataItems.get(position).getAnswerItemList();
        options = new String[answerItemList.size()];
        for (int i = 0; i < answerItemList.size(); i++) {

            // Each option reads as its flag and title with fixed spacing, so flag "A" and title
            // "Yes" give "   A:  Yes".
            options[i] = "   " + answerItemList.get(i).getThemeItemFlag() + ":  " + answerItemList.get(i).getThemeItemTitle();

        }
        // Option strings keep the order of answerItemList, so index i of options, of the boxes and
        // of answerItemList all mean the same choice.
        addCheckBox(viewHolder.ll_exam_radioLayout, options, position, answerItemList);

        container.addView(viewItems.get(position));
        return viewItems.get(position);
    }

    /**
     * The newCB array is captured by every listener, so a click on one box can restyle its
     * siblings.
     */
    public void addCheckBox(LinearLayout optionLayout, String[] options, final int position, final List<AnswerItem> answerItemList) {
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        params.setMargins(10, 15, 10, 15);
        final CheckBox newCB[] = new CheckBox[options.length];
        for (int i = 0; i < options.length; i++) {
            newCB[i] = new CheckBox(mContext);
            newCB[i].setText(options[i]);
            newCB[i].setTextSize(15);
            newCB[i].setLayoutParams(params);
            // The button graphic is removed, so selection shows only through the box background
            // and the text color.
            newCB[i].setButtonDrawable(null);
            // 40dp is converted to pixels for the device's density.
            newCB[i].setMinHeight(DpPxUtil.dip2px(mContext, 40));
            newCB[i].setTextColor(mContext.getResources().getColor(R.color.black));
            newCB[i].setGravity(Gravity.CENTER_VERTICAL);
            newCB[i].setBackgroundDrawable(mContext.getResources().getDrawable(R.drawable.view_color));
            // Every type except "2" takes the single-choice branch.
            if (!dataItems.get(position).getQuestionType().equals("2")) {
                // single choice: only one box may stay checked
                final int finalI = i;
                newCB[i].setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // onClick runs after the click has toggled the box, so checked here means
                        // it was just selected.
                        if (newCB[finalI].isChecked()) {
                            // A new entry carries over the saved content, so text typed in the
                            // free-text box is kept; otherwise only select changes, to this
                            // option's flag.
                            if (mContext.questionInfos.get(position).getQuestionSelect().equals("")) {
                                SaveQuestionInfo saveQuestionInfo = new SaveQuestionInfo(dataItems.get(position).getQuestionId(),
                                        dataItems.get(position).getQuestionType(),
                                        dataItems.get(position).getQuestionName(), answerItemList.get(finalI).getThemeItemFlag(), mContext.questionInfos.get(position).getQuestionContent());
                                saveQuestionInfo.setTitleNumber(dataItems.get(position).getTitleNumber());
                                mContext.questionInfos.set(position, saveQuestionInfo);
                            } else {
                                mContext.questionInfos.get(position).setQuestionSelect(answerItemList.get(finalI).getThemeItemFlag());
                            }
                            // Checked state and text color are set by hand on each box so exactly
                            // one shows as chosen, because these CheckBoxes are not in any group.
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
                            // A click on the chosen box unchecks it; checking it again keeps the
                            // answer, so a single choice can be switched but never cleared.
                            newCB[finalI].setChecked(true);
                        }

                    }
                });

            } else {
                final int finalI = i;
                // Multi-choice boxes react to each change of checked state rather than to clicks.
                newCB[i].setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                        if (isChecked) {
                            if (mContext.questionInfos.get(position).getQuestionSelect().equals("")) {
                                SaveQuestionInfo saveQuestionInfo = new SaveQuestionInfo(dataItems.get(position).getQuestionId(),
                                        dataItems.get(position).getQuestionType(),
                                        dataItems.get(position).getQuestionName(), answerItemList.get(finalI).getThemeItemFlag(), mContext.questionInfos.get(position).getQuestionContent());
                                saveQuestionInfo.setTitleNumber(dataItems.get(position).getTitleNumber());
                                mContext.questionInfos.set(position, saveQuestionInfo);
                            } else {
                                // Flags are appended in the order the boxes are checked, so
                                // checking C then A saves "CA".
                                mContext.questionInfos.get(position).setQuestionSelect(
                                        mContext.questionInfos.get(position).getQuestionSelect() + answerItemList.get(finalI).getThemeItemFlag());
                            }
                            newCB[finalI].setTextColor(mContext.getResources().getColor(R.color.white));
                        } else {
                            // Unchecking deletes the flag's text from select with String.replace;
                            // from "CA", unchecking C leaves "A".
                            mContext.questionInfos.get(position).setQuestionSelect(mContext.questionInfos.get(position).getQuestionSelect().
                                    replace(answerItemList.get(finalI).getThemeItemFlag(), ""));
                            newCB[finalI].setTextColor(mContext.getResources().getColor(R.color.black));
                        }

                    }
                });
            }
            optionLayout.addView(newCB[i]);
        }
        // When the question allows extra text, a box hinted for other answers is added with the
        // same params and minimum height as the options.
        if (dataItems.get(position).isTextFlag() == true) {
            EditText text = new EditText(mContext);
            text.setBackgroundDrawable(mContext.getResources().getDrawable(R.drawable.checkbox_unselect));

            text.setHint("其他");
            text.setTextSize(16);
            text.setGravity(Gravity.CENTER_VERTICAL);
            text.setLayoutParams(params);
            text.setMinHeight(DpPxUtil.dip2px(mContext, 40));
            // Inserting at index options.length puts the free-text box right after the
            // option boxes and before any later child.
            optionLayout.addView(text, options.length);

            text.addTextChangedListener(new TextWatcher() {

                @Override
                public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

                }

                @Override
                public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

                }

                @Override
                public void afterTextChanged(Editable editable) {

                    // Writes the text as content directly on the existing entry and leaves its
                    // select value as is, so an entry must already exist at this position.
                    mContext.questionInfos.get(position).setQuestionContent(editable.toString());

                }
            });
        }

    }


}
