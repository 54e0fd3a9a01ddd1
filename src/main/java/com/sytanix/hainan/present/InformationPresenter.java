/*
 * Loads the article channel list for a ChnnelCallBack.InformationCallBack.
 * getInformationChannelList posts a fixed ParentId and an empty ParentCode with the ASPXAUTH
 * header from the User singleton's sign, then either opens the log-out dialog on Type 401 or maps
 * Data.ArticleCategoryResult to InformaticaChannelBean objects for responseInformationChannelList.
 * getAnalysis rebuilds a three-level channel tree from such an array in the same way as
 * CoursePresenter.getAnalysis.
 */
package com.sytanix.hainan.present;

import android.content.Context;

import com.minovio.HttpInfo;
import com.minovio.OkHttpUtil;
import com.minovio.callback.Callback;
import com.minovio.util.JsonUitl;
import com.sytanix.hainan.ChnnelCallBack;
import com.sytanix.hainan.bean.InformaticaChannelBean;
import com.sytanix.hainan.bean.User;
import com.sytanix.hainan.utils.DialogShowUtils;
import com.sytanix.hainan.utils.LogUtils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 资讯获取频道和频道详情信息
 */
public class InformationPresenter {

    /**
     * Only used to show the log-out dialog.
     */
    private Context context;
    private ChnnelCallBack.InformationCallBack callBack;
    private String userid;
    private String password;

    public InformationPresenter(ChnnelCallBack.InformationCallBack callBack, Context context) {
        this.callBack = callBack;
        this.context = context;
    }

    /**
     * 频道列表
     */
    public void getInformationChannelList() {
        Map<String, String> postParams = new HashMap<>();
        // ParentId is fixed at "0" and ParentCode is sent empty; the caller supplies nothing.
        postParams.put("ParentId", "0");
        postParams.put("ParentCode", "");

        Map<String, String> headerParams = new HashMap<>();
        headerParams.put("ASPXAUTH", "" + User.getInstance().getSign());

        OkHttpUtil.Builder().build(this).doPostAsync(
                HttpInfo.Builder().setUrl("https://www.learning-center.example/api/mobile/GetArticleChannelInfoList?")
                        .addHeads(headerParams)
                        .addParams(postParams).build(),
                new Callback() {
                    @Override
                    public void onFailure(HttpInfo info) throws IOException {
                        // A failed request is only logged; the callback is not told.
                        LogUtils.e("getInformationChannelList", info.getRetDetail());

                    }

                    @Override
                    public void onSuccess(HttpInfo info) throws IOException, JSONException {
                        String msg = info.getRetDetail();
                        LogUtils.e("getInformationChannelList", msg);
                        JSONObject object = new JSONObject(msg);
                        String type = object.optString("Type");
                        if ("401".equals(type)) {
                            DialogShowUtils.showLoginOutDialog(context);
                            return;
                        }
                        // This check always passes, since a 401 already returned above.
                        if (!"401".equals(object.optString("Type"))) {
                            JSONObject jsonObject = object.getJSONObject("Data");
                            // Data and ArticleCategoryResult are required, or getJSONObject or
                            // getJSONArray throws JSONException; the array is mapped flat by
                            // JsonUitl, so any nested Nodes are left to that mapper rather than to
                            // getAnalysis.
                            JSONArray jsonArray = jsonObject.getJSONArray("ArticleCategoryResult");
                            List<InformaticaChannelBean> informaticaChannelBeanList =JsonUitl.stringToList(jsonArray.toString(),InformaticaChannelBean.class);
                            callBack.responseInformationChannelList(informaticaChannelBeanList);

                        }

                    }
                });
    }

    /**
     * Builds a tree three levels deep: top items, their Nodes as children and each child's Nodes
     * as grandchildren, with setNodes replacing the mapper's node lists at the top two levels.
     * E.g. [P with Nodes [C with Nodes null]] gives P.nodes = [C] and C.nodes = [].
     */
    public List<InformaticaChannelBean> getAnalysis(JSONArray array) throws JSONException {
        List<InformaticaChannelBean> informaticaChannelBeanList = new ArrayList<>();
        for (int i = 0; i < array.length(); i++) {
            JSONObject jsonObject = array.getJSONObject(i);// 以唯一的ID作为组，查找出来子类集合
            List<InformaticaChannelBean> childList = new ArrayList<>();
            InformaticaChannelBean modelBean = JsonUitl.stringToObject(jsonObject.toString(), InformaticaChannelBean.class);
            // Top-level Nodes must be a real array; only the child level has null Nodes patched.
            JSONArray nodesArray = jsonObject.getJSONArray("Nodes");
            for (int j = 0; j < nodesArray.length(); j++) {
                List<InformaticaChannelBean> grandchildList = new ArrayList<>();
                JSONObject childJSONObject = nodesArray.getJSONObject(j);
                InformaticaChannelBean childBean = JsonUitl.stringToObject(childJSONObject.toString(), InformaticaChannelBean.class);
                childList.add(childBean);

                String childJson = childJSONObject.toString();
                // Swaps a null Nodes value in the compact org.json text for an empty array so
                // getJSONArray does not throw; a child without the key still throws.
                String fixedChildJson = childJson.replace("\"Nodes\":null", "\"Nodes\":[]");
                JSONObject thirdJSONObject = new JSONObject(fixedChildJson);
                JSONArray thirdJSONArray = thirdJSONObject.getJSONArray("Nodes");
                for (int k = 0; k < thirdJSONArray.length(); k++) {

                    JSONObject thirdJsonObject = thirdJSONArray.getJSONObject(k);
                    InformaticaChannelBean thirdChannelBean = JsonUitl.stringToObject(thirdJsonObject.toString(), InformaticaChannelBean.class);
                    grandchildList.add(thirdChannelBean);
                }
                childBean.setNodes(grandchildList);
            }
            modelBean.setNodes(childList);
            informaticaChannelBeanList.add(modelBean);
        }
        return informaticaChannelBeanList;
    }

}
