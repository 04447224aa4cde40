/*
 * Maps UserInfo to 26 stored properties and gives ObjectBox the cursor factory and the id getter
 * for that entity. Each Property's index equals its position in allProperties, and its model id
 * must match the id set in BoxStoreFactory. userId is the id property, and IdGetter reads it from
 * the object. Three String-stored properties carry a converter and a custom Java type.
 */
package account.entity.store;

import cn.com.cybetix.pick.app.account.entity.Relationship;
import cn.com.cybetix.pick.app.account.entity.UserInfo;
import cn.com.cybetix.pick.app.account.entity.UserInfoCursor;
import cn.com.cybetix.pick.app.pick.SDColor;
import cn.com.cybetix.pick.utils.jsonadapter.RelationShipConverter;
import cn.com.cybetix.pick.utils.jsonadapter.SdColorFormatAdapter;
import cn.com.cybetix.pick.utils.jsonadapter.UserPhotoConverter;

import io.objectbox.Property;

import java.util.ArrayList;

/**
 * Describes how UserInfo maps to stored properties. Each Property receives this instance, its index in
 * allProperties, its id from BoxStoreFactory, a Java type and a name.
 */
public final class UserInfoEntityInfo implements io.objectbox.EntityInfo<UserInfo> {
    public static final Class<UserInfo> entityClass = UserInfo.class;

    /**
     * getCursorFactory returns this factory, which makes the cursors that read and write UserInfo
     * rows.
     */
    public static final io.objectbox.internal.CursorFactory<UserInfo> cursorFactory = new UserInfoCursor.Factory();
    public static final IdGetter idGetter = new IdGetter();

    /**
     * This must be declared before the Property fields, because static fields initialize in
     * textual order; if it were declared below them, each Property would receive null.
     */
    public static final UserInfoEntityInfo instance = new UserInfoEntityInfo();

    /**
     * The extra true marks userId as the id property. Its model id 2 matches userIdBuilder, and
     * getIdProperty returns this Property.
     */
    public static final Property<UserInfo> userIdProperty = new Property<>(instance, 0, 2, long.class, "userId", true, "userId");

    public static final Property<UserInfo> userNameProperty = new Property<>(instance, 1, 3, String.class, "userName");

    /**
     * The third argument is the model id, not the position: age has id 27 in BoxStoreFactory but
     * index 2 here.
     */
    public static final Property<UserInfo> ageProperty = new Property<>(instance, 2, 27, int.class, "age");

    public static final Property<UserInfo> birthDayProperty = new Property<>(instance, 3, 15, String.class, "birthDay");

    public static final Property<UserInfo> mobileProperty = new Property<>(instance, 4, 5, String.class, "mobile");

    public static final Property<UserInfo> countryProperty = new Property<>(instance, 5, 16, String.class, "country");

    public static final Property<UserInfo> provinceProperty = new Property<>(instance, 6, 17, String.class, "province");

    public static final Property<UserInfo> cityProperty = new Property<>(instance, 7, 18, String.class, "city");

    public static final Property<UserInfo> districtProperty = new Property<>(instance, 8, 19, String.class, "district");

    public static final Property<UserInfo> genderProperty = new Property<>(instance, 9, 7, int.class, "gender");

    public static final Property<UserInfo> statusProperty = new Property<>(instance, 10, 6, int.class, "status");

    public static final Property<UserInfo> newRegUserProperty = new Property<>(instance, 11, 28, boolean.class, "newRegUser");

    public static final Property<UserInfo> avatarProperty = new Property<>(instance, 12, 8, String.class, "avatar");

    public static final Property<UserInfo> avatarMiddleUrlProperty =
            new Property<>(instance, 13, 9, String.class, "avatarMiddleUrl");

    public static final Property<UserInfo> avatarSmallUrlProperty =
            new Property<>(instance, 14, 10, String.class, "avatarSmallUrl");

    public static final Property<UserInfo> backgroundUrlProperty = new Property<>(instance, 15, 21, String.class, "backgroundUrl");

    /**
     * Stored as a String; SdColorFormatAdapter converts the SDColor value to and from that String.
     */
    public static final Property<UserInfo> avatarBackgroundColorProperty =
            new Property<>(instance, 16, 22, String.class, "avatarBackgroundColor", false, "avatarBackgroundColor", SdColorFormatAdapter.class, SDColor.class);

    /**
     * Stored as a String that RelationShipConverter turns into a Relationship and back.
     */
    public static final Property<UserInfo> relationShipProperty =
            new Property<>(instance, 17, 13, String.class, "relationShip", false, "relationShip", RelationShipConverter.class, Relationship.class);

    public static final Property<UserInfo> typeProperty = new Property<>(instance, 18, 14, int.class, "type");

    public static final Property<UserInfo> pickCountProperty = new Property<>(instance, 19, 24, int.class, "pickCount");

    /**
     * The name must match BoxStoreFactory exactly, including the lowercase "c".
     */
    public static final Property<UserInfo> bePickedCountProperty = new Property<>(instance, 20, 29, int.class, "bePickedcount");

    public static final Property<UserInfo> createTimeProperty = new Property<>(instance, 21, 32, long.class, "createTime");

    public static final Property<UserInfo> descProperty = new Property<>(instance, 22, 25, String.class, "desc");

    /**
     * The photo list is kept as one String column by UserPhotoConverter, with ArrayList as the
     * declared Java type.
     */
    public static final Property<UserInfo> userPicListProperty =
            new Property<>(instance, 23, 26, String.class, "userPicList", false, "userPicList", UserPhotoConverter.class, ArrayList.class);

    public static final Property<UserInfo> lastOnlineMsgProperty =
            new Property<>(instance, 24, 30, String.class, "lastOnlineMsg");

    /**
     * As a boxed Boolean it can be null, which matches the model, where this property lacks the
     * NOT_NULL flag.
     */
    public static final Property<UserInfo> showLocationProperty =
            new Property<>(instance, 25, 34, Boolean.class, "showLocation");

    /**
     * The entries must stay in index order 0 to 25, since each Property's index is its slot in
     * this array; the cast is unchecked because Java cannot create a generic array directly.
     */
    @SuppressWarnings("unchecked")
    public static final Property<UserInfo>[] allProperties = new Property[]{
            userIdProperty,
            userNameProperty,
            ageProperty,
            birthDayProperty,
            mobileProperty,
            countryProperty,
            provinceProperty,
            cityProperty,
            districtProperty,
            genderProperty,
            statusProperty,
            newRegUserProperty,
            avatarProperty,
            avatarMiddleUrlProperty,
            avatarSmallUrlProperty,
            backgroundUrlProperty,
            avatarBackgroundColorProperty,
            relationShipProperty,
            typeProperty,
            pickCountProperty,
            bePickedCountProperty,
            createTimeProperty,
            descProperty,
            userPicListProperty,
            lastOnlineMsgProperty,
            showLocationProperty
    };

    @Override
    public Property<UserInfo>[] getAllProperties() {
        return allProperties;
    }

    @Override
    public Class<UserInfo> getEntityClass() {
        return entityClass;
    }

    @Override
    public String getEntityName() {
        // Must equal the entity name passed to modelBuilder.entity in BoxStoreFactory.
        return "UserInfo";
    }

    @Override
    public String getDbName() {
        return "UserInfo";
    }

    @Override
    public int getEntityId() {
        // Matches entityBuilder.id(1, ...) in BoxStoreFactory.
        return 1;
    }

    @Override
    public io.objectbox.internal.CursorFactory<UserInfo> getCursorFactory() {
        return cursorFactory;
    }

    @Override
    public Property<UserInfo> getIdProperty() {
        return userIdProperty;
    }

    @Override
    public io.objectbox.internal.IdGetter<UserInfo> getIdGetter() {
        return idGetter;
    }

    /**
     * Gives ObjectBox an object's id; because userId is self-assignable, the value already in the
     * object is used as its key.
     */
    public static final class IdGetter implements io.objectbox.internal.IdGetter<UserInfo> {
        @Override
        public long getId(UserInfo object) {
            return object.getUserId();
        }
    }
}
