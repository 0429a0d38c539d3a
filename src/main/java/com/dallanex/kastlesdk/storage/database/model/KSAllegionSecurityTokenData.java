/*
 * A token stamped with its access time and tied to a reader and a row id. The natural ordering
 * ranks tokens by accessTimeInMilliseconds alone, ascending, so sorting a list puts the oldest
 * token first; the accessTime string is never consulted.
 */
package com.dallanex.kastlesdk.storage.database.model;

public class KSAllegionSecurityTokenData implements Comparable<KSAllegionSecurityTokenData> {

    private String accessTime;
    /**
     * The only field the ordering reads, so it must be set for sorting to be meaningful.
     */
    private long accessTimeInMilliseconds;
    private String allegionSecurityToken;
    private int id;
    private int readerId;

    public KSAllegionSecurityTokenData() {
    }

    public String getAccessTime() {
        return accessTime;
    }

    public long getAccessTimeInMilliseconds() {
        return accessTimeInMilliseconds;
    }

    public String getAllegionSecurityToken() {
        return allegionSecurityToken;
    }

    public int getId() {
        return id;
    }

    public int getReaderId() {
        return readerId;
    }

    public void setAccessTime(String accessTime) {
        this.accessTime = accessTime;
    }

    public void setAccessTimeInMilliseconds(long accessTimeInMilliseconds) {
        this.accessTimeInMilliseconds = accessTimeInMilliseconds;
    }

    public void setAllegionSecurityToken(String allegionSecurityToken) {
        this.allegionSecurityToken = allegionSecurityToken;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setReaderId(int readerId) {
        this.readerId = readerId;
    }

    /**
     * Uses explicit comparisons instead of subtraction, which would overflow when a long
     * difference is cast to int. With 1000 against 2000 it returns -1, and equal times return 0.
     */
    @Override
    public int compareTo(KSAllegionSecurityTokenData o) {
        int result = 0;

        if (this.getAccessTimeInMilliseconds() > o.getAccessTimeInMilliseconds()) {
            result = 1;
        } else if (this.getAccessTimeInMilliseconds() < o.getAccessTimeInMilliseconds()) {
            result = -1;
        }

        return result;
    }

}
