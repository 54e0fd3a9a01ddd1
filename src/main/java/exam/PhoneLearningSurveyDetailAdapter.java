/*
 * Backs a ViewPager of survey questions: each page is a view already built in viewItems, and
 * instantiateItem fills it from the matching AnSwerInfo in dataItems according to the question
 * type code. Opinion questions ("3") get a text area with a 300 counter, fill-in questions ("4")
 * get one input per blank, and all other codes get option check boxes through addCheckBox. Every
 * listener writes the user's answer straight into the activity's questionInfos list at the same
 * position. So that list, viewItems and dataItems must be index-aligned, and questionInfos must
 * already hold an entry for each page. destroyItem only detaches a page and never rebuilds or
 * clears it.
 */
package exam;

import android.support.v4.view.PagerAdapter;
import android.text.Editable;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextWatcher;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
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

public class PhoneLearningSurveyDetailAdapter extends PagerAdapter{

    /**
     * Page views, one per position; getCount reports this size, and instantiateItem hands these
     * same objects back as page keys.
     */
    List<View> viewItems;
    /**
     * Question data indexed in step with viewItems; each entry's question type string picks how
     * its page is built.
     */
    List<AnSwerInfo> dataItems;
    /**
     * Holds the page most recently fetched in instantiateItem and is overwritten on every call.
     */
    View convertView;
    /**
     * Owning activity, used for inflating views and reading resources, and the holder of the
     * shared questionInfos list that every answer listener writes to by position.
     */
    PhoneLearningSurveyDetailActivity mContext;

    public PhoneLearningSurveyDetailAdapter(PhoneLearningSurveyDetailActivity mContext,List<View> viewItems, List<AnSwerInfo> dataItems) {
        this.mContext = mContext;
        this.viewItems = viewItems;
        this.dataItems = dataItems;
    }   

	@Override
    public Object instantiateItem(final ViewGroup container,  final int position) {
    		// A fresh holder is made per call and only groups the title and option-container
    		// lookups for this page.
    		ViewHolder holder=new ViewHolder();
    		convertView=viewItems.get(position);
    		holder.question=(TextView) convertView.findViewById(R.id.tv_exam_questiontitle);
    		holder.ll_exam_radioLayout=(LinearLayout) convertView.findViewById(R.id.ll_exam_radioLayout);
    		//单选题
    		if(dataItems.get(position).getQuestionType().equals("1")){
        		// The title is a five-character bracketed type label, then the title number and
        		// question name; the label length matches the 0..5 color span applied further
        		// down.
        		holder.question.setText("【单选题】   "+dataItems.get(position).getTitleNumber()+". "+dataItems.get(position).getQuestionName());
    		}else if(dataItems.get(position).getQuestionType().equals("2")){
    			holder.question.setText("【多选题】   "+dataItems.get(position).getTitleNumber()+". "+dataItems.get(position).getQuestionName());
    		}else if(dataItems.get(position).getQuestionType().equals("0")){
    			holder.question.setText("【判断题】   "+dataItems.get(position).getTitleNumber()+". "+dataItems.get(position).getQuestionName());
    		}else if(dataItems.get(position).getQuestionType().equals("3")){
    			holder.question.setText("【意见题】   "+dataItems.get(position).getTitleNumber()+". "+dataItems.get(position).getQuestionName());
	    			// Colors the first five characters, the 【意见题】 label, in the primary color;
	    			// setting the SpannableStringBuilder replaces the plain text set just above.
	    			ForegroundColorSpan foregroundColorSpan = new ForegroundColorSpan(
	    			mContext.getResources().getColor(R.color.colorPrimary));        
	    			SpannableStringBuilder spannableString = new SpannableStringBuilder(holder.question.getText().toString());
	    			spannableString.setSpan(foregroundColorSpan, 0, 5,
	    			Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
	    			holder.question.setText(spannableString);
	    			
	    			View view=View.inflate(mContext, R.layout.item_exam_fillblack, null);
	    			RelativeLayout lLayout_answer_edit;
	    			final TextView answer_contentnum;
					final EditText answer_content;
					
					lLayout_answer_edit=(RelativeLayout) view.findViewById(R.id.rl_exam_editlayout);
					answer_contentnum=(TextView) view.findViewById(R.id.answer_contentnum);
					lLayout_answer_edit.setVisibility(View.VISIBLE);
					// The counter starts at 0/300 and is refreshed from the text length on each
					// edit; this code only displays the 300 and does not enforce it.
					answer_contentnum.setText("0/300");
					answer_content=(EditText) view.findViewById(R.id.answer_content);
					answer_content.addTextChangedListener(new TextWatcher() {
						
						@Override
						public void onTextChanged(CharSequence s, int start, int before, int count) {
									
						}
						
						@Override
						public void beforeTextChanged(CharSequence s, int start, int count,
								int after) {	
										
						}
						
						@Override
						public void afterTextChanged(Editable s) {
							// Example: typing 12 characters shows 12/300.
							answer_contentnum.setText(s.toString().length()+"/300");
							// While the stored select is empty, the entry is replaced by a new
							// SaveQuestionInfo built from this question's id, type and name, an
							// empty string and the typed text; otherwise the typed text goes into
							// the existing entry's select field.
							if(mContext.questionInfos.get(position).getQuestionSelect().equals("")){
								SaveQuestionInfo questionInfo=new SaveQuestionInfo(dataItems.get(position).getQuestionId(),dataItems.get(position).getQuestionType(),dataItems.get(position).getQuestionName(),"",answer_content.getText().toString());
								questionInfo.setTitleNumber(dataItems.get(position).getTitleNumber());
								mContext.questionInfos.set( position,questionInfo);
							}else{
								mContext.questionInfos.get(position).setQuestionSelect(answer_content.getText().toString());
							}
						}
					});
					holder.ll_exam_radioLayout.addView(view);
					// Opinion pages return here, so the check-box path below is skipped.
					container.addView(viewItems.get(position));
					return viewItems.get(position);
    		}else if(dataItems.get(position).getQuestionType().equals("4")){
				final List<String> answerlist=new ArrayList<>();
				// String.replace treats [@] literally, so each [@] marker appears in the title as
				// four underscores.
				String question=dataItems.get(position).getQuestionName().replace("[@]","____");
    			holder.question.setText("[填空题]   "+dataItems.get(position).getTitleNumber()+". " + question);
	    			//设置重点颜色
	    			ForegroundColorSpan foregroundColorSpan = new ForegroundColorSpan(
	    			mContext.getResources().getColor(R.color.colorPrimary));        
	    			// Same five-character coloring as the other types; [填空题] is also five
	    			// characters.
	    			SpannableStringBuilder spannableString = new SpannableStringBuilder(holder.question.getText().toString());
	    			spannableString.setSpan(foregroundColorSpan, 0, 5,
	    			Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
	    			holder.question.setText(spannableString);

	    			//已回答布局加载标题
	    			View view=View.inflate(mContext, R.layout.item_exam_fillblack, null);
					((TextView)view.findViewById(R.id.tv_content)).setVisibility(View.GONE);
					holder.ll_exam_radioLayout.addView(view);
	    			//输入框样式设置
	    			LinearLayout.LayoutParams layoutParams = new RadioGroup.LayoutParams(RadioGroup.LayoutParams.MATCH_PARENT, RadioGroup.LayoutParams.WRAP_CONTENT);
					// One params object is shared by every input box on this page; the margins are
					// in pixels.
					layoutParams.setMargins(10,0,10,0);
					//实例化对象，并添加
                if(dataItems.get(position).getQuestionName().split("[@]").length==1){
					// split takes a regex, and [@] is a character class matching a single '@', so
					// a name with no '@' yields one piece; that case gets a single box whose whole
					// text is stored as the content.
					final EditText answer_content2=new EditText(mContext);
                	answer_content2.setBackgroundDrawable(mContext.getResources().getDrawable((R.drawable.edit_shape)));
					answer_content2.setHint("在此输入");
					answer_content2.setTextSize(15);
					answer_content2.setLayoutParams(layoutParams);
					answer_content2.setGravity(4);
					answer_content2.setPadding(10,20,10,20);
					answer_content2.addTextChangedListener(new TextWatcher() {
						
						@Override
						public void onTextChanged(CharSequence s, int start, int before, int count) {
									
						}
						
						@Override
						public void beforeTextChanged(CharSequence s, int start, int count,
								int after) {	
										
						}
						
						@Override
						public void afterTextChanged(Editable s) {
							// The first edit, while stored content is empty, replaces the shared
							// entry with a new SaveQuestionInfo; later edits overwrite that
							// entry's content directly.
							if(mContext.questionInfos.get(position).getQuestionContent().equals("")){
								SaveQuestionInfo questionInfo=new SaveQuestionInfo(dataItems.get(position).getQuestionId(),dataItems.get(position).getQuestionType(),dataItems.get(position).getQuestionName(),"",answer_content2.getText().toString());
								questionInfo.setTitleNumber(dataItems.get(position).getTitleNumber());
								mContext.questionInfos.set( position,questionInfo);
							}else{
								mContext.questionInfos.get(position).setQuestionContent(answer_content2.getText().toString());
							}
						}
					});
					holder.ll_exam_radioLayout.addView(answer_content2 );
                }
                // One box per '@' in the name, that is pieces minus one. Example: "A [@] and B
                // [@]." splits on '@' into three pieces, so two boxes are added.
                for(int i=0;i<dataItems.get(position).getQuestionName().split("[@]").length-1;i++){
					// Copied to a final local so each watcher remembers which blank it fills.
					final int finalI = i;
					final EditText answer_content=new EditText(mContext);

                			answer_content.setBackgroundDrawable(mContext.getResources().getDrawable((R.drawable.edit_shape)));
					answer_content.setHint("在此输入");
					answer_content.setTextSize(15);
					answer_content.setLayoutParams(layoutParams);
					answer_content.setGravity(4);
					answer_content.setPadding(10,20,10,20);
					answer_content.addTextChangedListener(new TextWatcher() {
						
						@Override
						public void onTextChanged(CharSequence s, int start, int before, int count) {
									
						}
						
						@Override
						public void beforeTextChanged(CharSequence s, int start, int count,
								int after) {	
										
						}
						
						@Override
						public void afterTextChanged(Editable s) {
							//处理回答为空的现象，生成原文本
							if(mContext.questionInfos.get(position).getQuestionContent().equals("")){
								// On an edit while stored content is empty, answerlist, which all
								// blanks of this page share, is built anew with one slot per blank,
								// every slot but the last holding the ♩ separator. Example with two
								// blanks: [♩, ""]; typing x in blank 0 gives [x♩, ""] and content x♩.
								answerlist.clear();
								int i = 0;
								int j=dataItems.get(position).getQuestionName().split("[@]").length-1;
								while (i<j){
									i++;
									if(i==j){
										answerlist.add("");
									}else{
										answerlist.add("♩");
									}
								}
								answerlist.set(finalI, answer_content.getText().toString()+answerlist.get(finalI));
								StringBuilder stringBuilder=new StringBuilder();
								for(String str:answerlist){
									stringBuilder.append(str);
								}
								SaveQuestionInfo questionInfo=new SaveQuestionInfo(dataItems.get(position).getQuestionId(),dataItems.get(position).getQuestionType(),dataItems.get(position).getQuestionName(),"",stringBuilder.toString());
								questionInfo.setTitleNumber(dataItems.get(position).getTitleNumber());
								mContext.questionInfos.set( position,questionInfo);
							}else{
								// Later edits overwrite only this blank's slot, adding the
								// separator unless it is the last slot, then rejoin all slots.
								// Continuing the example, typing y in blank 1 gives [x♩, y] and
								// content x♩y.
								if((finalI+1)==answerlist.size()){
									answerlist.set(finalI,answer_content.getText().toString());
								}else{
									answerlist.set(finalI,answer_content.getText().toString()+"♩");
								}
								StringBuilder stringBuilder=new StringBuilder();
								for(String str:answerlist){
									stringBuilder.append(str);
								}
								mContext.questionInfos.get(position).setQuestionContent(stringBuilder.toString());
							}
						}
					});
					holder.ll_exam_radioLayout.addView(answer_content);
                }
					// Fill-in pages also return here, skipping the option path.
					container.addView(viewItems.get(position));
					return viewItems.get(position);
    		}
    			// Reached for every type other than 3 and 4; colors the five-character label set
    			// above.
    			ForegroundColorSpan foregroundColorSpan = new ForegroundColorSpan(
    	    			mContext.getResources().getColor(R.color.colorPrimary));        
    	    			SpannableStringBuilder spannableString = new SpannableStringBuilder(holder.question.getText().toString());
    	    			spannableString.setSpan(foregroundColorSpan, 0, 5,
    	    			Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
    	    			holder.question.setText(spannableString);
    			//选项

    			List<AnswerItem> answerItemList=dataItems.get(position).getAnswerItemList();
    				// Each option label is the item's flag followed by its title, indented with
    				// spaces, for example "   A:  text".
    				String[] options=new String[answerItemList.size()];
    			for(int i=0;i<answerItemList.size();i++){
    				options[i]="   "+answerItemList.get(i).getThemeItemFlag()+":  "+answerItemList.get(i).getThemeItemTitle();
    			}
    			//创建多选
    			addCheckBox(holder.ll_exam_radioLayout,options,position,answerItemList);
    			//就是说视图对象和页数的对象的关系
    			container.addView(viewItems.get(position));
    			return viewItems.get(position);
    }
    

	    /**
	     * 动态添加多选
	     */
	public void addCheckBox(LinearLayout linearLayout,String[] options,final int position, final List<AnswerItem> answerItemList){
		//创建对象
		LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		layoutParams.setMargins(10,15,10,15);
		// Boxes are built in the order of options, so index j refers to the same option in newCB,
		// options and answerItemList; the array lets each listener reach sibling boxes.
		final CheckBox[] newCB=new CheckBox[options.length];
		for(int i=0;i<options.length;i++)  
		{  
			final int j=i;
			newCB[i]=new CheckBox(mContext);
			newCB[i].setText(options[i]);  
			newCB[i].setTextSize(15);
			newCB[i].setLayoutParams(layoutParams);
			// With the button drawable removed, the background drawable and the text color are the
			// only visible selection cues.
			newCB[i].setButtonDrawable(null);
			newCB[i].setMinHeight(DpPxUtil.dip2px(mContext, 40));
			newCB[i].setTextColor(mContext.getResources().getColor(R.color.black));
			newCB[i].setGravity(Gravity.CENTER_VERTICAL);
			newCB[i].setBackgroundDrawable(mContext.getResources().getDrawable(R.drawable.view_color_copy));
			// Every type other than 2 behaves as single choice.
			if(!dataItems.get(position).getQuestionType().equals("2")){
				newCB[i].setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// A CheckBox toggles its checked state before onClick runs, so isChecked
						// here is already the new state.
						if(newCB[j].isChecked()){
							// The chosen option's flag replaces the stored select, or starts a new
							// entry when select was empty; then every other box is unchecked and
							// reset to black.
							if(mContext.questionInfos.get(position).getQuestionSelect().equals("")){
								SaveQuestionInfo questionInfo=new SaveQuestionInfo(dataItems.get(position).getQuestionId(),dataItems.get(position).getQuestionType(),dataItems.get(position).getQuestionName(),answerItemList.get(j).getThemeItemFlag(),mContext.questionInfos.get(position).getQuestionContent());
								questionInfo.setTitleNumber(dataItems.get(position).getTitleNumber());
								mContext.questionInfos.set( position,questionInfo);
							}else{
								mContext.questionInfos.get(position).setQuestionSelect(answerItemList.get(j).getThemeItemFlag());
							}
							for (int i=0;i<newCB.length;i++){
								if(i==j){
									newCB[i].setChecked(true);
									newCB[i].setTextColor(mContext.getResources().getColor(R.color.colorPrimary));
								}else{
									newCB[i].setChecked(false);
									newCB[i].setTextColor(mContext.getResources().getColor(R.color.black));
								}
							}
						}else{
							// A click on the already-selected box would clear it; re-checking it
							// keeps that option selected.
							newCB[j].setChecked(true);
						}
	
					}
				});
			}else{
				// Type 2 is multiple choice, and the flags of checked options accumulate in the
				// stored select string.
				newCB[i].setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
					@Override
					public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
						if(isChecked){
							if(mContext.questionInfos.get(position).getQuestionSelect().equals("")){
								SaveQuestionInfo questionInfo=new SaveQuestionInfo(dataItems.get(position).getQuestionId(),dataItems.get(position).getQuestionType(),dataItems.get(position).getQuestionName(),answerItemList.get(j).getThemeItemFlag(),mContext.questionInfos.get(position).getQuestionContent());
								questionInfo.setTitleNumber(dataItems.get(position).getTitleNumber());
								mContext.questionInfos.set( position,questionInfo);
							}else{

								// Flags are appended in click order. Example: checking A then C
								// stores AC.
								mContext.questionInfos.get(position).setQuestionSelect(mContext.questionInfos.get(position).getQuestionSelect()+answerItemList.get(j).getThemeItemFlag());
							}
							newCB[j].setTextColor(mContext.getResources().getColor(R.color.colorPrimary));

						}else{
							// Unchecking removes every occurrence of this flag by substring
							// replace; from AC, unchecking A leaves C.
							mContext.questionInfos.get(position).setQuestionSelect(mContext.questionInfos.get(position).getQuestionSelect().replace(answerItemList.get(j).getThemeItemFlag(),""));
							newCB[j].setTextColor(mContext.getResources().getColor(R.color.black));
						}
					}
				});
			}
			linearLayout.addView(newCB[i]);
			
		}  
		// When the question allows free text, an 其他 input goes in at child index options.length,
		// right after the option boxes if the layout started empty. Its text is written to the shared
		// entry's content on every edit.
		if (dataItems.get(position).isTextFlag()){
			final EditText editText=new EditText(mContext);
			editText.setBackgroundDrawable(mContext.getResources().getDrawable(R.drawable.checkbox_unselect_copy));
			editText.setHint("其他");
            editText.setTextSize(16);
            editText.setGravity(Gravity.CENTER_VERTICAL);
            editText.setLayoutParams(layoutParams);
			editText.setMinHeight(DpPxUtil.dip2px(mContext, 40));
			linearLayout.addView(editText,options.length);
			editText.addTextChangedListener(new TextWatcher() {
				@Override
				public void onTextChanged(CharSequence s, int start, int before, int count) {

				}

				@Override
				public void beforeTextChanged(CharSequence s, int start, int count,
											  int after) {

				}

				@Override
				public void afterTextChanged(Editable s) {
					Log.e("editable", s.toString());
						// Writes through get rather than creating an entry, so questionInfos must
						// already hold one for this position.
						mContext.questionInfos.get(position).setQuestionContent(s.toString());
				}
			});
		}
		}  

    @Override
    public void destroyItem(ViewGroup container, int position, Object object){

    	// Only detaches the page from the container; the view stays in viewItems.
    	container.removeView(viewItems.get(position));
    }

    @Override
    public int getCount() {
    	// A null list counts as no pages.
    	if(viewItems==null){
    		return 0;
    	}
        return viewItems.size();
    }

    @Override
    public boolean isViewFromObject(View arg0, Object arg1) {
        // instantiateItem returns the page view itself as its key, so an identity comparison
        // matches a page to its view.
        return arg0==arg1;
    }
    /**
     * Groups the page's title view and the container that receives the options or input boxes.
     */
    public class ViewHolder{
    	TextView question;
    	LinearLayout ll_exam_radioLayout;
    }
    }
