package com.galnelin.download.aentity;

import com.galnelin.download.base.BaseHelper;

import io.realm.RealmObject;
import io.realm.com_galnelin_download_aentity_BookLikeEntityRealmProxyInterface;
import io.realm.internal.RealmObjectProxy;

/**
 * Records a like state for one bookmaker id.
 */
public class BookLikeEntity extends RealmObject implements com_galnelin_download_aentity_BookLikeEntityRealmProxyInterface {
    private int bookmaker_id;   // Идентификатор букмикера, рейтинг которого устанавливается.
    private String like_state_code; // LIKE or DISLIKE

    public BookLikeEntity() {
        if (this instanceof RealmObjectProxy) {
            ((RealmObjectProxy) this).realm$injectObjectContext();
        }
    }

    private void setLikeStateCode(String state){
        realmSet$like_state_code(state);
    }

    public int getBookmakerId() {
        return realmGet$bookmaker_id();
    }

    public boolean isDislikeState() {
        // Exact, case-sensitive match; null or any other code gives false.
        return ("DISLIKE".equals(realmGet$like_state_code())) ? true : false;
    }

    public boolean isLikeState() {
        return ("LIKE".equals(realmGet$like_state_code())) ? true : false;
    }

    /**
     * Binds to the book's id and resets the state to BaseHelper.emptyString. A vote is recorded
     * only by a later setLikeState or setDislikeState.
     */
    public void set(BookEntity from){
        realmSet$bookmaker_id(from.getId());
        realmSet$like_state_code(BaseHelper.emptyString);
    }

    public void setDislikeState() {
        setLikeStateCode("DISLIKE");
    }

    public void setLikeState() {
        setLikeStateCode("LIKE");
    }

    //region REALM GETTER
    @Override
    public int realmGet$bookmaker_id() {
        return this.bookmaker_id;
    }

    @Override
    public String realmGet$like_state_code() {
        return this.like_state_code;
    }
    //endregion

    //region REALM SETTER
    public void realmSet$bookmaker_id(int book_id) {
        this.bookmaker_id = book_id;
    }

    public void realmSet$like_state_code(String like_state_code) {
        this.like_state_code = like_state_code;
    }
    //endregion
}
