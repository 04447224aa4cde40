/*
 * Writes UserInfo entities into an ObjectBox store. Factory builds a cursor for each transaction,
 * and put splits one entity into a series of collect calls on the native cursor: four batches of
 * strings, one batch of numbers, and a closing batch that returns the stored id. Each nullable
 * property is paired with its property id, or with 0 when the value is null. Color, relationship
 * and photo-list values go through the converter fields first. getId and put both use userId as
 * the entity's id.
 */
package cn.com.cybetix.pick.app.account.entity;

import cn.com.cybetix.pick.app.pick.SDColor;
import cn.com.cybetix.pick.app.profile.entity.UserPicVO;
import cn.com.cybetix.pick.utils.jsonadapter.RelationShipConverter;
import cn.com.cybetix.pick.utils.jsonadapter.SdColorFormatAdapter;
import cn.com.cybetix.pick.utils.jsonadapter.UserPhotoConverter;

import account.entity.store.UserInfoEntityInfo;

import io.objectbox.BoxStore;
import io.objectbox.Cursor;
import io.objectbox.Transaction;
import io.objectbox.internal.CursorFactory;

import java.util.ArrayList;

/**
 * ObjectBox cursor for {@link UserInfo}.
 */
public final class UserInfoCursor extends Cursor<UserInfo> {
    /**
     * Each cursor has its own converter instances, and put calls them only for non-null values.
     */
    public final SdColorFormatAdapter colorAdapter = new SdColorFormatAdapter();
    public final RelationShipConverter relationShipConverter = new RelationShipConverter();
    public final UserPhotoConverter userPhotoConverter = new UserPhotoConverter();

    static {
        UserInfoEntityInfo.IdGetter idGetter = UserInfoEntityInfo.idGetter;
    }

    /**
     * Property ids are read once from UserInfoEntityInfo when the class loads, and they are the
     * slot keys passed to every collect call.
     */
    public final static int userNameId = UserInfoEntityInfo.userNameProperty.id;
    public final static int ageId = UserInfoEntityInfo.ageProperty.id;
    public final static int birthDayId = UserInfoEntityInfo.birthDayProperty.id;
    public final static int mobileId = UserInfoEntityInfo.mobileProperty.id;
    public final static int countryId = UserInfoEntityInfo.countryProperty.id;
    public final static int provinceId = UserInfoEntityInfo.provinceProperty.id;
    public final static int cityId = UserInfoEntityInfo.cityProperty.id;
    public final static int districtId = UserInfoEntityInfo.districtProperty.id;
    public final static int genderId = UserInfoEntityInfo.genderProperty.id;
    public final static int statusId = UserInfoEntityInfo.statusProperty.id;
    public final static int newRegUserId = UserInfoEntityInfo.newRegUserProperty.id;
    public final static int avatarId = UserInfoEntityInfo.avatarProperty.id;
    public final static int avatarMiddleUrlId = UserInfoEntityInfo.avatarMiddleUrlProperty.id;
    public final static int avatarSmallUrlId = UserInfoEntityInfo.avatarSmallUrlProperty.id;
    public final static int backgroundUrlId = UserInfoEntityInfo.backgroundUrlProperty.id;
    public final static int avatarBackgroundColorId = UserInfoEntityInfo.avatarBackgroundColorProperty.id;
    public final static int relationShipId = UserInfoEntityInfo.relationShipProperty.id;
    public final static int typeId = UserInfoEntityInfo.typeProperty.id;
    public final static int pickCountId = UserInfoEntityInfo.pickCountProperty.id;
    public final static int bePickedCountId = UserInfoEntityInfo.bePickedCountProperty.id;
    public final static int createTimeId = UserInfoEntityInfo.createTimeProperty.id;
    public final static int descId = UserInfoEntityInfo.descProperty.id;
    public final static int userPicListId = UserInfoEntityInfo.userPicListProperty.id;
    public final static int lastOnlineMsgId = UserInfoEntityInfo.lastOnlineMsgProperty.id;
    public final static int showLocationId = UserInfoEntityInfo.showLocationProperty.id;

    /**
     * ObjectBox calls this factory to get a cursor bound to a transaction and its native cursor
     * handle.
     */
    public static final class Factory implements CursorFactory<UserInfo> {
        @Override
        public Cursor<UserInfo> createCursor(Transaction tx, long cursor, BoxStore boxStore) {
            return new UserInfoCursor(tx, cursor, boxStore);
        }
    }

    public UserInfoCursor(Transaction tx, long cursor, BoxStore boxStore) {
        super(tx, cursor, UserInfoEntityInfo.instance, boxStore);
    }

    /**
     * The store reads the entity id through userId, the same field that put writes the assigned id
     * back into.
     */
    @Override
    protected final long getId(UserInfo entity) {
        return entity.getUserId();
    }

    @Override
    public final long put(UserInfo entity) {
        String userName = entity.getUserName();
        // A null value gets property id 0, which leaves that slot empty instead of writing a null;
        // the same pairing repeats for each nullable field below.
        int __id1 = userName != null ? userNameId : 0;
        String birthDay = entity.getBirthDay();
        int __id4 = birthDay != null ? birthDayId : 0;
        String mobile = entity.getMobile();
        int __id5 = mobile != null ? mobileId : 0;
        String country = entity.getCountry();
        int __id6 = country != null ? countryId : 0;
        // Only this first batch passes 1 in the flag slot; the middle batches pass 0 and the last
        // batch passes 2.
        collect400000(cursor, 0, 1, __id1, userName, __id4, birthDay, __id5, mobile, __id6, country);

        String province = entity.getProvince();
        int __id7 = province != null ? provinceId : 0;
        String city = entity.getCity();
        int __id8 = city != null ? cityId : 0;
        String district = entity.getDistrict();
        int __id9 = district != null ? districtId : 0;
        String avatar = entity.getAvatar();
        int __id10 = avatar != null ? avatarId : 0;
        collect400000(cursor, 0, 0, __id7, province, __id8, city, __id9, district, __id10, avatar);

        String avatarMiddleUrl = entity.getAvatarMiddleUrl();
        int __id11 = avatarMiddleUrl != null ? avatarMiddleUrlId : 0;
        String avatarSmallUrl = entity.getAvatarSmallUrl();
        int __id12 = avatarSmallUrl != null ? avatarSmallUrlId : 0;
        String backgroundUrl = entity.getBackgroundUrl();
        int __id13 = backgroundUrl != null ? backgroundUrlId : 0;
        SDColor avatarBackgroundColor = entity.getAvatarBackgroundColor();
        int __id14 = avatarBackgroundColor != null ? avatarBackgroundColorId : 0;
        // The color is converted only when present, so the adapter is never called with null.
        String avatarBackgroundColorData = __id14 != 0 ? colorAdapter.convertToDatabaseValue(avatarBackgroundColor) : null;
        collect400000(cursor, 0, 0, __id11, avatarMiddleUrl, __id12, avatarSmallUrl, __id13, backgroundUrl, __id14, avatarBackgroundColorData);

        Relationship relationShip = entity.getRelationShip();
        int __id15 = relationShip != null ? relationShipId : 0;
        String desc = entity.getDesc();
        int __id17 = desc != null ? descId : 0;
        ArrayList<UserPicVO> userPicList = entity.getUserPicList();
        int __id18 = userPicList != null ? userPicListId : 0;
        String lastOnlineMsg = entity.getLastOnlineMsg();
        int __id19 = lastOnlineMsg != null ? lastOnlineMsgId : 0;
        // Relationship and the photo list are converted inline under the same id check, so a null
        // list leaves its slot empty rather than being passed to userPhotoConverter.
        collect400000(cursor, 0, 0, __id15, __id15 != 0 ? relationShipConverter.convertToDatabaseValue(relationShip) : null, __id17, desc, __id18, __id18 != 0 ? userPhotoConverter.convertToDatabaseValue(userPicList) : null, __id19, lastOnlineMsg);

        // No string slots are used here; createTime, age, gender, status, type and pickCount fill
        // the numeric slots, and the trailing zero pairs are unused.
        collect313311(cursor, 0, 0,
                0, null, 0, null, 0, null, 0, null,
                createTimeId, entity.getCreateTime(), ageId, entity.getAge(), genderId, entity.getGender(),
                statusId, entity.getStatus(), typeId, entity.getType(),
                pickCountId, entity.getPickCount(), 0, 0, 0, 0);

        Boolean showLocation = entity.getShowLocation();
        // showLocation is a Boolean that may be null; the id check comes first in the && below, so
        // a null value is never unboxed.
        int __id2 = showLocation != null ? showLocationId : 0;
        // The final batch completes the put and yields the stored entity id
        long __assignedId = collect004000(cursor, entity.getUserId(), 2, bePickedCountId,
                entity.getBePickedcount(), newRegUserId, entity.getNewRegUser() ? 1 : 0,
                __id2, __id2 != 0 && showLocation ? 1 : 0, 0, 0);

        // Writing the returned id back means the caller's entity carries the id the store used,
        // for example the one assigned to a new entity.
        entity.setUserId(__assignedId);
        return __assignedId;
    }
}
