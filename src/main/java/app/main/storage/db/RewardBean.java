/*
 * Entity for one prize-table row; only id and count have setters, so rewardId and name stay as
 * they were built.
 */
package app.main.storage.db;

/** One turntable prize in the local store: how many of its pieces the user has drawn this period. */
public class RewardBean {
    /**
     * Boxed Long, so the key may be null where an int could not.
     */
    private Long id;
    private int rewardId;
    private String name;
    private int count;

    public RewardBean(Long id, int rewardId, String name, int count) {
        this.id = id;
        this.rewardId = rewardId;
        this.name = name;
        this.count = count;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public int getRewardId() {
        return rewardId;
    }

    public String getName() {
        return name;
    }

    public int getCount() {
        return count;
    }

    public void setCount(int count) {
        this.count = count;
    }
}
