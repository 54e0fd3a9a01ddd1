/*
 * Turns a list of link records into full-size banner pages for a rolling pager. Each page is an
 * image loaded with Glide that opens a screen when tapped. getCount sizes the pager from linkList
 * and getView builds one page per position, so both read the same list; changeRollAdapterData
 * swaps that list and asks the pager to redraw. Each tap routes on the link's type string and
 * passes the link's url as an id or channel, and its name as a title, to the chosen activity.
 */
package com.sytanix.hainan.adapter;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import book.bean.Recommend;
import book.ui.ReadActivity;

import com.bumptech.glide.Glide;
import com.jude.rollviewpager.adapter.StaticPagerAdapter;
import com.sytanix.hainan.R;
import com.sytanix.hainan.activity.BookListActivity;
import com.sytanix.hainan.activity.InfoDetailActivity;
import com.sytanix.hainan.activity.InformationActivity;
import com.sytanix.hainan.activity.MyExamActivity;
import com.sytanix.hainan.activity.PlayVideoActivity;
import com.sytanix.hainan.activity.TypeCourseActivity;
import com.sytanix.hainan.bean.BookInfo;
import com.sytanix.hainan.bean.link;

import java.util.List;

public class RollPagerAdapter extends StaticPagerAdapter {

    /**
     * Used for Glide loads and for starting each target activity; the image views themselves are
     * built from the container's context instead.
     */
    private Context context;
    private List<link> linkList;

    public RollPagerAdapter(Context context, List<link> linkList) {
        this.context = context;
        this.linkList = linkList;
    }

    @Override
    public View getView(ViewGroup container, int position) {
        // Final so the click listener below can still read this position's link after getView has
        // returned.
        final link link = linkList.get(position);
        ImageView imageView = new ImageView(container.getContext());
        imageView.setScaleType(ImageView.ScaleType.FIT_XY);
        // The banner image stands in while the icon loads and again if the load fails.
        Glide.with(context).load(link.getIcon()).error(R.mipmap.banner).placeholder(R.mipmap.banner).into(imageView);
        // Fills the whole page in both directions, and FIT_XY above stretches the image to match,
        // so its aspect ratio is not kept.
        imageView.setLayoutParams(new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // An empty or null url stops every type here, including BookList and ExamList,
                // which ignore the url once past this check.
                if (TextUtils.isEmpty(link.getUrl())) {
                    return;
                }
                // Type strings are matched exactly and case-sensitively; a type not listed, or one
                // whose case is empty, does nothing on tap.
                switch (link.getType()) {
                    case "Article":        //文章详情
                        Intent artcile = new Intent(context, InfoDetailActivity.class);
                        Bundle artcl = new Bundle();
                        artcl.putString("title", "文章详情");
                        // The link's url field is used as the article id appended to the query
                        // string.
                        artcl.putString("url", "https://www.training-portal.example/api/mobile/GetArticleDetail?id=" + link.getUrl());
                        artcile.putExtras(artcl);
                        context.startActivity(artcile);
                        break;
                    case "ArticleList":     //文章列表
                        Intent intent = new Intent(context, InformationActivity.class);
                        Bundle bundle = new Bundle();
                        bundle.putString("info_title", link.getName());
                        // For article lists the url is read as a channel id and the name becomes
                        // the screen title.
                        bundle.putString("mCurrentChannelID", link.getUrl());
                        intent.putExtras(bundle);
                        context.startActivity(intent);
                        break;
                    case "Course":        //课程详情
                        Intent course = new Intent(context, PlayVideoActivity.class);
                        course.putExtra("CourseId", link.getUrl());
                        context.startActivity(course);
                        break;
                    case "CourseList":     //课程列表
                        Intent courseList = new Intent(context, TypeCourseActivity.class);
                        // The url is passed as the channel id, and the course list screen opens
                        // with its menu turned off.
                        courseList.putExtra("ChannelID", link.getUrl());
                        courseList.putExtra("Title", link.getName());
                        courseList.putExtra("IS_SHOW_MENU", false);
                        context.startActivity(courseList);
                        break;
                    case "Book":        //书籍详情
                        // The link's url is carried as the book id and its name as the title; the
                        // author comes from a fresh BookInfo.
                        BookInfo bookInfo = new BookInfo();
                        Recommend.RecommendBooks book = new Recommend.RecommendBooks();
                        book._id = link.getUrl();
                        book.author = bookInfo.getAutoName();
                        book.title = link.getName();
                        ReadActivity.startActivity(context, book, book.isFromSD);
                        break;
                    case "BookList":     //书籍列表
                        Intent bookList = new Intent(context, BookListActivity.class);
                        context.startActivity(bookList);
                        break;
                    case "Exam":

                        break;

                    case "ExamList":
                        Intent examlist = new Intent(context, MyExamActivity.class);
                        context.startActivity(examlist);
                        break;

                    case "Common":
                        break;
                    case "Topic":
                        break;
                    case "TopicList":
                        break;
                }
            }
        });

        return imageView;
    }

    @Override
    public int getCount() {
        return linkList.size();
    }


    /**
     * Keeps the caller's list by reference rather than copying it, then notifies so getCount and
     * getView read the new list.
     */
    public void changeRollAdapterData(List<link> linkList) {
        this.linkList = linkList;
        notifyDataSetChanged();
    }
}
