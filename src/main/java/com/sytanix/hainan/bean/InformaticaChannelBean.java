package com.sytanix.hainan.bean;

import java.util.List;

/**
 * 资讯频道
 * A channel with its sub-channels in Nodes; Nodes is null for a channel without children.
 */
public class InformaticaChannelBean {

    private int Id;
    private String Name;
    private List<InformaticaChannelBean> Nodes;

    public int getId() {
        return Id;
    }

    public String getName() {
        return Name;
    }

    public List<InformaticaChannelBean> getNodes() {
        return Nodes;
    }

    public void setNodes(List<InformaticaChannelBean> nodes) {
        Nodes = nodes;
    }
}
