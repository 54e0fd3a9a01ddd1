package com.sytanix.hainan.bean;

/**
 * 排行榜批次
 * Id is sent back as BatchId when a batch is picked.
 */
public class RankBatch {

    private String Id;
    private String Name;

    public RankBatch() {
    }

    public RankBatch(String id, String name) {
        Id = id;
        Name = name;
    }

    public String getId() {
        return Id;
    }

    public String getName() {
        return Name;
    }
}
