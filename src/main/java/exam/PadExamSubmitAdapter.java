/*
 * Fills the pages of an exam pager from pre-built page views and question data, and writes the
 * user's answers back into the hosting activity's questionInfos list. instantiateItem takes the
 * page view at a position and sets the title. In answer-view mode it also fills the right answer,
 * user answer, score and analysis lines. It then builds inputs by question type: types "3" and "4"
 * get EditText boxes and return early, and every other type falls through to addCheckBox for
 * option boxes. viewItems, dataItems and questionInfos are all read with the page position as the
 * index, so the three lists must line up.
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
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.sytanix.hainan.R;
import com.sytanix.hainan.bean.SaveQuestionInfo;
import com.sytanix.hainan.question.AnswerItem;
import com.sytanix.hainan.utils.DpPxUtil;

import exam.bean.AnSwerInfo;

import java.util.ArrayList;
import java.util.List;

// 答题页面Adapter  
public class PadExamSubmitAdapter extends PagerAdapter {
    /**
     * The hosting activity; its questionInfos list is where every input listener stores answers,
     * at the page's position.
     */
    PadExamDetailActivity mContext;
    /**
     * One page view per question, kept by reference; destroyItem detaches a page but leaves it in
     * this list for the next instantiateItem at that position.
     */
    List<View> viewItems;
    /**
     * Question data, read at the same index as viewItems.
     */
    List<AnSwerInfo> dataItems;
    /**
     * Answer-view mode: when true, the answer, score and analysis lines are shown, and all inputs
     * are disabled and filled with the saved user answer.
     */
    boolean isSeeAnswer;
    /**
     * In answer-view mode, false replaces the right answer text with a notice and turns off the
     * correct or incorrect marking of option boxes.
     */
    boolean showFlag;
    /**
     * Holds the last page view handed out by instantiateItem; each call overwrites it.
     */
    View convertView;

    /**
     * Keeps both lists by reference, so later changes to them show up in pages built afterward.
     */
    public PadExamSubmitAdapter(PadExamDetailActivity context,
                                List<View> viewItems, List<AnSwerInfo> dataItems,
                                boolean isSeeAnswer, boolean showFlag) {
        this.mContext = context;
        this.viewItems = viewItems;
        this.dataItems = dataItems;
        this.isSeeAnswer = isSeeAnswer;
        this.showFlag = showFlag;
    }

    @Override
    public Object instantiateItem(ViewGroup container, final int postion) {//初始化
        // The holder only groups this call's view lookups and is not attached to the view, so
        // every call looks the views up again.
        ViewHolder holder = new ViewHolder();
        convertView = viewItems.get(postion);
        holder.question = (TextView) convertView.findViewById(R.id.tv_exam_questiontitle);
        holder.ll_exam_radioLayout = (LinearLayout) convertView.findViewById(R.id.ll_exam_radioLayout);
        //正确答案
        holder.tvRightAnswer = (TextView) convertView.findViewById(R.id.tvRightAnswer);
        //分数
        holder.tvScore = (TextView) convertView.findViewById(R.id.tvScore);
        //答案解析
        holder.tvAnswerParsing = (TextView) convertView.findViewById(R.id.tvAnswerParsing);
        holder.tvUserAnswer=(TextView) convertView.findViewById(R.id.tvUserAnswer);
        // In answer-view mode the four info lines are filled from the question data at this
        // position.
        if (isSeeAnswer) {
            holder.tvRightAnswer.setVisibility(View.VISIBLE);
            holder.tvScore.setVisibility(View.VISIBLE);
            holder.tvUserAnswer.setVisibility(View.VISIBLE);
            // With showFlag false, a fixed notice that the answer may not be viewed replaces the
            // right answer.
            holder.tvRightAnswer.setText("正确答案：" +(showFlag==true? dataItems.get(postion).getRightAnswer():"本题不允许查看答案"));
            holder.tvUserAnswer.setText("您的答案："+dataItems.get(postion).getUserAnswer());
            holder.tvScore.setText("本题分数:" + dataItems.get(postion).getThemeScore() + "，获得分数：" + dataItems.get(postion).getUserScore());
            // The analysis line shows only when its text is non-null and non-empty; otherwise it
            // is set to GONE so an empty label takes no space.
            if(dataItems.get(postion).getAnswerParsing()!=null &&!dataItems.get(postion).getAnswerParsing().isEmpty()){
                holder.tvAnswerParsing.setVisibility(View.VISIBLE);
                holder.tvAnswerParsing.setText(dataItems.get(postion).getAnswerParsing());
            }else {
                holder.tvAnswerParsing.setVisibility(View.GONE);
            }

        } else {
            // Outside answer-view mode all four info lines are hidden.
            holder.tvRightAnswer.setVisibility(View.GONE);
            holder.tvScore.setVisibility(View.GONE);
            holder.tvAnswerParsing.setVisibility(View.GONE);
            holder.tvUserAnswer.setVisibility(View.GONE);
        }
        // Types "1", "2" and "0" only set the title here and then fall through to the option boxes
        // at the end. Types "3" and "4" build text inputs and return early. Any other type leaves
        // the title text from the layout.
        if (dataItems.get(postion).getQuestionType().equals("1")) {
            holder.question.setText("【单选题】   " + dataItems.get(postion).getTitleNumber() + ". " + dataItems.get(postion).getQuestionName());
        } else if (dataItems.get(postion).getQuestionType().equals("2")){
            holder.question.setText("【多选题】   " + dataItems.get(postion).getTitleNumber() + ". " + dataItems.get(postion).getQuestionName());
        }
        else if(dataItems.get(postion).getQuestionType().equals("0")){
            holder.question.setText("【判断题】   " + dataItems.get(postion).getTitleNumber() + ". " + dataItems.get(postion).getQuestionName());
        }
        else if (dataItems.get(postion).getQuestionType().equals("3")){   //意见题
            holder.question.setText("【意见题】   " + dataItems.get(postion).getTitleNumber() + ". " + dataItems.get(postion).getQuestionName());
            // The span covers characters 0 to 5, which is exactly the bracketed tag: "【意见题】" is
            // five characters long, so only the tag takes colorPrimary and the question text keeps
            // its normal color.
            ForegroundColorSpan redSpan = new ForegroundColorSpan(
            mContext.getResources().getColor(R.color.colorPrimary));
            SpannableStringBuilder style = new SpannableStringBuilder(
            holder.question.getText().toString());
            //题目分类字体颜色
            style.setSpan(redSpan, 0, 5, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            holder.question.setText(style);
            //填空
            View view = View.inflate(mContext, R.layout.item_exam_fillblack, null);
            // The inflated fill-in layout supplies the edit area, the counter and the input box.
            // The counter starts at "0/300" and afterwards shows the current text length.
            view.findViewById(R.id.rl_exam_editlayout).setVisibility(View.VISIBLE);
            final TextView answer_contentnum = (TextView) view.findViewById(R.id.answer_contentnum);
            answer_contentnum.setText("0/300");
            //输入框
            final EditText answer_content = (EditText) view.findViewById(R.id.answer_content);
            // In review mode the box shows the saved user answer and is disabled. The watcher
            // below is still attached, but setText runs before addTextChangedListener, so it does
            // not fire.
            if(isSeeAnswer){
                answer_content.setEnabled(false);
                answer_content.setText(dataItems.get(postion).getUserAnswer());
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
                     answer_contentnum.setText(s.toString().length() + "/300");
                     // Each edit refreshes the counter and stores the whole current text. While
                     // the slot's select value is empty, a new SaveQuestionInfo carrying the text,
                     // with the title number copied over, replaces the slot at postion. Otherwise
                     // the text overwrites the slot's select value.
                     if (mContext.questionInfos.get(postion).getQuestionSelect().equals("")) {
                         SaveQuestionInfo questionInfo = new SaveQuestionInfo
                                 (dataItems.get(postion).getQuestionId(),
                                  dataItems.get(postion).getQuestionType(),
                                  dataItems.get(postion).getQuestionName(),
                                  "",
                                  answer_content.getText().toString());
                         questionInfo.setTitleNumber(dataItems.get(postion).getTitleNumber());
                         mContext.questionInfos.set(postion, questionInfo);
                     } else {
                         mContext.questionInfos.get(postion).setQuestionSelect(answer_content.getText().toString());
                     }


                 }
             });

            // The input goes into the options area. The page view is attached to the pager and
            // returned, and isViewFromObject uses it as the page key.
            holder.ll_exam_radioLayout.addView(view);
            container.addView(viewItems.get(postion));
            return viewItems.get(postion);
        }else if( dataItems.get(postion).getQuestionType().equals("4")){
            final List<String> answerlist=new ArrayList<>();
            // String.replace matches the text literally here, so each "[@]" marker shows as four
            // underscores: "A[@]B" is shown as "A____B".
            String content=dataItems.get(postion).getQuestionName().replace("[@]", "____");
            holder.question.setText("[填空题]   " + dataItems.get(postion).getTitleNumber() + ". " + content);
            ForegroundColorSpan redSpan = new ForegroundColorSpan(
                    mContext.getResources().getColor(R.color.colorPrimary));
            SpannableStringBuilder style = new SpannableStringBuilder(
                    holder.question.getText().toString());
            //题目分类字体颜色
            style.setSpan(redSpan, 0, 5, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            holder.question.setText(style);
            //填空
            View view = View.inflate(mContext, R.layout.item_exam_fillblack, null);
            //答案隐藏
            final TextView tv_content = (TextView) view.findViewById(R.id.tv_content);

            tv_content.setVisibility(View.GONE);

            holder.ll_exam_radioLayout.addView(view);
            RadioGroup.LayoutParams p = new RadioGroup.LayoutParams(RadioGroup.LayoutParams.MATCH_PARENT, RadioGroup.LayoutParams.WRAP_CONTENT);
            p.setMargins(10, 0, 10, 0);
            // split takes a regex, and "[@]" is a character class that matches a single "@". The
            // piece count is therefore one more than the number of markers. "A[@]B[@]C" splits
            // into "A[", "]B[" and "]C": three pieces and two blanks. A name with no "@" gives one
            // piece.
            int pieceCount=dataItems.get(postion).getQuestionName().split("[@]").length;
            // With no marker, one box takes the whole answer; otherwise one box is added per
            // blank.
            if (pieceCount==1) {
                //添加EditText
                final EditText answer_content = new EditText(mContext);
                answer_content.setBackgroundDrawable(mContext.getResources().getDrawable(R.drawable.edit_shape));
                answer_content.setHint("在此输入");
                answer_content.setTextSize(15);
                answer_content.setLayoutParams(p);
                answer_content.setGravity(4);
                answer_content.setPadding(10, 20, 10, 20);
                // Review mode shows the user's answer read-only, as for short answers.
                if (isSeeAnswer) {
                    answer_content.setEnabled(false);
                    answer_content.setText(dataItems.get(postion).getUserAnswer());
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
                        // The single box stores its full text as the question content. While the
                        // content is still empty, a new SaveQuestionInfo replaces the slot at
                        // postion; later edits overwrite the content in place.
                        if (mContext.questionInfos.get(postion).getQuestionContent().equals("")) {
                            SaveQuestionInfo questionInfo = new SaveQuestionInfo
                                    (dataItems.get(postion).getQuestionId(),
                                            dataItems.get(postion).getQuestionType(),
                                            dataItems.get(postion).getQuestionName(),
                                            "",
                                            answer_content.getText().toString());
                            questionInfo.setTitleNumber(dataItems.get(postion).getTitleNumber());
                            mContext.questionInfos.set(postion, questionInfo);
                        } else {
                            mContext.questionInfos.get(postion).setQuestionContent(answer_content.getText().toString());
                        }
                    }
                });


                holder.ll_exam_radioLayout.addView(answer_content);
            }else {

                // Adds one box per blank, that is, pieces minus one. For "A[@]B[@]C" that gives
                // two boxes, with finalI 0 and 1. Every box on this page shares the same
                // answerlist.
                for (int i = 0; i <dataItems.get(postion).getQuestionName().split("[@]").length-1 ; i++) {

                    //添加EditText
                    final EditText answer_content = new EditText(mContext);
                    answer_content.setBackgroundDrawable(mContext.getResources().getDrawable(R.drawable.edit_shape));
                    answer_content.setHint("在此输入");
                    answer_content.setTextSize(15);
                    answer_content.setLayoutParams(p);
                    answer_content.setGravity(4);
                    answer_content.setPadding(10, 20, 10, 20);
                    // finalI fixes this box's blank index for its watcher, since i keeps changing
                    // as the loop runs.
                    final int finalI = i;
                    // Review mode shows this blank's part of the user's answer read-only; the parts
                    // are joined with "♩".
                    if (isSeeAnswer) {
                        String userAnswer = dataItems.get(postion).getUserAnswer();
                        // The -1 limit keeps trailing empty parts, so "x♩" gives ["x", ""] and the
                        // second box shows empty. A null answer leaves every box empty.
                        String[] answers = userAnswer == null ? new String[0] : userAnswer.split("♩", -1);
                        answer_content.setEnabled(false);
                        answer_content.setText(finalI < answers.length ? answers[finalI] : "");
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
                            // While the saved answer is empty (the first keystroke, or every blank
                            // cleared), answerlist is built anew with one slot per blank. Every
                            // slot except the last is pre-filled with "♩" as a separator. With 3
                            // blanks the list is ["♩", "♩", ""].
                            if (mContext.questionInfos.get(postion).getQuestionContent().equals("")) {
                                answerlist.clear();
                                int blankCount=dataItems.get(postion).getQuestionName().split("[@]").length-1;
                                // blankCount is recomputed with the same split used for the number
                                // of boxes, so the list size matches the number of EditTexts.
                                for (int j = 0; j < blankCount; j++) {
                                    if (j+1==blankCount){
                                        answerlist.add("");
                                        continue;
                                    }
                                    answerlist.add("♩");
                                }
                                // Only the edited slot takes the box text, in front of its
                                // separator. With 3 blanks and "x" typed into blank 1, slot 1
                                // becomes "x♩" and the stored content is "♩x♩"; the untouched
                                // blanks still keep their separators.
                                answerlist.set(finalI,answer_content.getText().toString()+answerlist.get(finalI));
                                StringBuilder sb = new StringBuilder();
                                for (String part:answerlist) {
                                    sb.append(part);
                                }
                                SaveQuestionInfo questionInfo = new SaveQuestionInfo
                                        (dataItems.get(postion).getQuestionId(),
                                                dataItems.get(postion).getQuestionType(),
                                                dataItems.get(postion).getQuestionName(),
                                                "",
                                                sb.toString());
                                questionInfo.setTitleNumber(dataItems.get(postion).getTitleNumber());
                                mContext.questionInfos.set(postion, questionInfo);
                            } else {
                                // The last blank carries no separator. Every other blank
                                // re-appends "♩", so the joined answer always has blankCount-1
                                // separators.
                                if (finalI+1==answerlist.size()){
                                    // Only the edited slot changes, and the other slots keep what
                                    // they last held. Continuing the example, typing "y" into
                                    // blank 0 sets slot 0 to "y♩", and the content becomes "y♩x♩".
                                    answerlist.set(finalI,answer_content.getText().toString());
                                }else
                                    answerlist.set(finalI,answer_content.getText().toString()+"♩");
                                StringBuilder sb = new StringBuilder();
                                for (String part:answerlist) {
                                    sb.append(part);
                                }
                                // The joined string overwrites the content on the existing
                                // SaveQuestionInfo rather than creating a new one.
                                mContext.questionInfos.get(postion).setQuestionContent(sb.toString());

                            }
                        }
                    });


                    holder.ll_exam_radioLayout.addView(answer_content);
                }
            }


            // The page is attached and returned as its own key, as in the short-answer branch.
            container.addView(viewItems.get(postion));
            return viewItems.get(postion);
        }

        // The option-type path: the first five title characters, such as "【单选题】", are colored in
        // the same way as above.
        ForegroundColorSpan redSpan = new ForegroundColorSpan(mContext.getResources().getColor(R.color.colorPrimary));
        SpannableStringBuilder style = new SpannableStringBuilder(
                holder.question.getText().toString());
        //题目分类字体颜色
        style.setSpan(redSpan, 0, 5, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        holder.question.setText(style);
        List<AnswerItem> answerItemList = dataItems.get(postion).getAnswerItemList();
        // Each option label is its flag and its title. Flag "A" with title "Yes" gives "   A:
        // Yes".
        String[] content = new String[answerItemList.size()];
        for (int i = 0; i < answerItemList.size(); i++) {
            content[i] = "   " + answerItemList.get(i).getThemeItemFlag() + ":  " + answerItemList.get(i).getThemeItemTitle();
        }
        addCheckBox(holder.ll_exam_radioLayout, content, postion, answerItemList,
                    dataItems.get(postion).getRightAnswer(), dataItems.get(postion).getUserAnswer());
        container.addView(viewItems.get(postion));
        return viewItems.get(postion);
    }

    /**
     * Holds the views that instantiateItem fills for one page.
     */
    public class ViewHolder {
        TextView question;
        TextView tvRightAnswer;
        TextView tvScore;
        TextView tvAnswerParsing;
        TextView tvUserAnswer;
        LinearLayout ll_exam_radioLayout;
    }

    /**
     * Adds one CheckBox per label to mLinearLayout and wires it to store answers in questionInfos
     * at postion. Type "2" works as multiple choice, adding and removing option flags. Every other
     * type works as single choice and keeps one flag. rightAnswer and userAnswer are read only for
     * the answer-view marking.
     */
    public void addCheckBox(LinearLayout mLinearLayout, String[] content, final int postion,
                            final List<AnswerItem> answerItemList, String rightAnswer, String userAnswer) {

        LayoutParams p = new LayoutParams(LayoutParams.MATCH_PARENT,
                LayoutParams.WRAP_CONTENT);
        p.setMargins(10, 15, 10, 15);
        // The array lets each listener reach every box on the page, which the single-choice
        // handler needs in order to uncheck the others.
        final CheckBox[] newCB = new CheckBox[content.length];
        for (int i = 0; i < content.length; i++) {
            newCB[i] = new CheckBox(mContext);
            newCB[i].setText(content[i]);
            newCB[i].setTextSize(15);
            newCB[i].setLayoutParams(p);
            // With the button drawable removed, each box is drawn entirely by its background. The
            // background has a separate variant for answer-view mode.
            newCB[i].setButtonDrawable(null);
            newCB[i].setMinHeight(DpPxUtil.dip2px(mContext,40));
            newCB[i].setTextColor(mContext.getResources().getColor(R.color.black));
            newCB[i].setGravity(Gravity.CENTER_VERTICAL);
            newCB[i].setBackgroundDrawable(mContext.getResources().getDrawable(isSeeAnswer==true? R.drawable.answer_view_color:R.drawable.view_color));
            // Disabled boxes cannot be toggled, so the marks set below stay as they are in
            // answer-view mode.
            newCB[i].setEnabled(!isSeeAnswer);
            if (!dataItems.get(postion).getQuestionType().equals("2")) {
                //正确
                if (isSeeAnswer && showFlag== true) {
                    //单选
                    if (answerItemList.get(i).getThemeItemFlag().equals(userAnswer)){
                        // Marks only the option whose flag equals userAnswer: it gets the selected
                        // state when it also equals a non-empty rightAnswer, and the checked state
                        // when it does not. For user "B" and right "A", B is checked and A has no
                        // mark. This runs before any listener is attached.
                        if (!userAnswer.isEmpty() && userAnswer.equals(rightAnswer)) {
                            newCB[i].setSelected(true);
                        } else
                            newCB[i].setChecked(true);
                        }
                }
                final int finalI = i;
                // CheckBox toggles itself before onClick runs, so isChecked here is the state
                // after the click.
                newCB[i].setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (!isSeeAnswer) {
                            // A click that unchecks the box is undone by re-checking it, so a
                            // single-choice answer can be changed but never cleared.
                            if (newCB[finalI].isChecked()) {
                                // While the select value is empty, a new SaveQuestionInfo holding
                                // the chosen flag replaces the slot. Later clicks overwrite the
                                // select with the new flag, so it holds one flag at a time.
                                if (mContext.questionInfos.get(postion).getQuestionSelect().equals("")) {
                                    SaveQuestionInfo questionInfo = new SaveQuestionInfo
                                            (dataItems.get(postion).getQuestionId(),
                                                    dataItems.get(postion).getQuestionType(),
                                                    dataItems.get(postion).getQuestionName(),
                                                    answerItemList.get(finalI).getThemeItemFlag());
                                    questionInfo.setTitleNumber(dataItems.get(postion).getTitleNumber());
                                    mContext.questionInfos.set(postion, questionInfo);
                                } else {
                                    mContext.questionInfos.get(postion).setQuestionSelect(answerItemList.get(finalI).getThemeItemFlag());
                                }
                                // Only the clicked box stays checked, with white text; every other
                                // box is unchecked and set back to black text.
                                for (int i = 0; i < newCB.length; i++) {
                                    if (i == finalI) {
                                        newCB[i].setChecked(true);
                                        newCB[i].setTextColor(mContext.getResources().getColor(R.color.white));
                                    } else {
                                        newCB[i].setChecked(false);
                                        newCB[i].setTextColor(mContext.getResources().getColor(R.color.black));
                                    }
                                }
                            } else
                                newCB[finalI].setChecked(true);
                        }
                    }
                });

            } else {
                if (isSeeAnswer && showFlag==true) {
                    //多选
                    if (userAnswer != null && userAnswer.contains(answerItemList.get(i).getThemeItemFlag())) {
                        // Each option whose flag appears in userAnswer is marked: selected if the
                        // flag also appears in rightAnswer, and checked if not. For user "AC" and
                        // right "AB", A is selected, C is checked and B has no mark. contains is a
                        // substring test on the flag.
                        if (rightAnswer != null && rightAnswer.contains(answerItemList.get(i).getThemeItemFlag()))
                            newCB[i].setSelected(true);
                        else
                            newCB[i].setChecked(true);


                    }
                }
                final int finalI = i;
                // This listener also fires on setChecked calls made in code. The answer-view
                // marking above runs before the listener is attached, and the listener itself
                // ignores answer-view mode.
                newCB[i].setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                        if (!isSeeAnswer) {
                            if (isChecked) {
                                if (mContext.questionInfos.get(postion).getQuestionSelect().equals("")) {
                                    SaveQuestionInfo questionInfo = new SaveQuestionInfo
                                            (dataItems.get(postion).getQuestionId(),
                                                    dataItems.get(postion).getQuestionType(),
                                                    dataItems.get(postion).getQuestionName(),
                                                    answerItemList.get(finalI).getThemeItemFlag());
                                    questionInfo.setTitleNumber(dataItems.get(postion).getTitleNumber());
                                    mContext.questionInfos.set(postion, questionInfo);
                                } else {
                                    // Flags are appended in the order they are checked, so
                                    // checking C and then A stores "CA".
                                    mContext.questionInfos.get(postion).
                                            setQuestionSelect(mContext.questionInfos.get(postion).getQuestionSelect() +
                                                                      answerItemList.get(finalI).getThemeItemFlag());
                                }
                                newCB[finalI].setTextColor(mContext.getResources().getColor(R.color.white));
                            } else {
                                // Unchecking removes the flag by replacing it with "", so
                                // unchecking C in "CA" leaves "A".
                                mContext.questionInfos.get(postion).
                                        setQuestionSelect(mContext.questionInfos.get(postion).getQuestionSelect().
                                        replace(answerItemList.get(finalI).getThemeItemFlag(), ""));
                                newCB[finalI].setTextColor(mContext.getResources().getColor(R.color.black));
                            }
                        }
                    }
                });
            }
            // Every box shares the single LayoutParams object built above, with its 10 and 15
            // margins.
            mLinearLayout.addView(newCB[i]);
        }

        }

    @Override
    public int getCount() {//获取页的总数
        // A null page list counts as zero pages.
        if (viewItems == null)
            return 0;
        return viewItems.size();
    }

    @Override
    public boolean isViewFromObject(View arg0, Object arg1) {//判断当前页面是否相同
        // instantiateItem returns the page view itself as the key, so an identity check is enough.
        return arg0 == arg1;
    }

    @Override
    public void destroyItem(ViewGroup container, int position,
                            Object object) {//销毁一个页面
        // Only detaches the page view from the pager; the view stays in viewItems for reuse.
        container.removeView(viewItems.get(position));
    }




}
