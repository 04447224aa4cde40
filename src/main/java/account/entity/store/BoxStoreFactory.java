/*
 * Builds the ObjectBox model bytes for the single UserInfo entity by hand, then combines them with
 * UserInfoEntityInfo in a BoxStoreBuilder. Every property id and uid written here must match the
 * Property declared for it in UserInfoEntityInfo, because the store links the Java side to the
 * model through those ids. createStore calls buildModel first, so both descriptions exist before
 * the caller builds the store.
 */
package account.entity.store;

import io.objectbox.BoxStoreBuilder;
import io.objectbox.ModelBuilder;

public class BoxStoreFactory {

    /**
     * Returns the builder without building it, so the caller can still set options such as the
     * directory or the Android context before calling build().
     */
    public static BoxStoreBuilder createStore() {
        BoxStoreBuilder builder = new BoxStoreBuilder(buildModel());
        // Registers the entity info that supplies the cursor factory and the id getter for
        // UserInfo objects.
        builder.entity(UserInfoEntityInfo.instance);
        return builder;
    }

    public static byte[] buildModel() {
        ModelBuilder modelBuilder = new ModelBuilder();
        // These record the highest entity and index ids used so far, so that later additions
        // receive fresh ids.
        modelBuilder .lastEntityId(1, 6574779991995896532L);
        modelBuilder .lastIndexId(1, 7539700329110902897L);
        modelBuilder .lastRelationId(0, 0);

        // UserInfo entity with its properties
        ModelBuilder.EntityBuilder entityBuilder = modelBuilder.entity("UserInfo");
        entityBuilder.id(1, 6574779991995896532L);
        // lastPropertyId is 34 with showLocation's uid, the highest id below; ids such as 1, 4 and
        // 11 are not used by any property in this model.
        entityBuilder.lastPropertyId(34, 6666798619214384757L);
        entityBuilder.flags(1);
        // The second argument is the ObjectBox property type: by the Java types in
        // UserInfoEntityInfo, 6 is used for longs, 9 for Strings, 5 for ints and 1 for booleans.
        ModelBuilder.PropertyBuilder userIdBuilder = entityBuilder.property("userId", 6);
        userIdBuilder.id(2, 8873987699954317358L);
        // ID | ID_SELF_ASSIGNABLE: the served ObjectBox rejects NOT_NULL (4) on the ID property.
        userIdBuilder.flags(129);
        entityBuilder.property("userName", 9).id(3, 6073910264491155141L);
        ModelBuilder.PropertyBuilder ageBuilder = entityBuilder.property("age", 5);
        ageBuilder.id(27, 4588451514529276417L);
        // Properties backed by Java primitives (int, long, boolean) carry the NOT_NULL flag 4,
        // while the String properties set no flags.
        ageBuilder.flags(4);
        entityBuilder.property("birthDay", 9).id(15, 2339232037197784270L);
        entityBuilder.property("mobile", 9).id(5, 7696427399496009247L);
        entityBuilder.property("country", 9).id(16, 1304976719917487861L);
        entityBuilder.property("province", 9).id(17, 9049690695196197930L);
        entityBuilder.property("city", 9).id(18, 3598724816581228222L);
        entityBuilder.property("district", 9).id(19, 3930953693167447609L);
        ModelBuilder.PropertyBuilder genderBuilder = entityBuilder.property("gender", 5);
        genderBuilder.id(7, 7525726953235680758L);
        genderBuilder.flags(4);
        ModelBuilder.PropertyBuilder statusBuilder = entityBuilder.property("status", 5);
        statusBuilder.id(6, 7289815450156244732L);
        statusBuilder.flags(4);
        ModelBuilder.PropertyBuilder newRegUserBuilder = entityBuilder.property("newRegUser", 1);
        newRegUserBuilder.id(28, 7457144430746837351L);
        newRegUserBuilder.flags(4);
        entityBuilder.property("avatar", 9).id(8, 1060585173589539242L);
        entityBuilder.property("avatarMiddleUrl", 9).id(9, 7919698543791685732L);
        entityBuilder.property("avatarSmallUrl", 9).id(10, 1740383843874856176L);
        entityBuilder.property("backgroundUrl", 9).id(21, 7536300641407534967L);
        // Stored as a String; UserInfoEntityInfo attaches SdColorFormatAdapter to convert it to
        // and from SDColor.
        entityBuilder.property("avatarBackgroundColor", 9).id(22, 6779980535485618728L);
        // Stored as a String, which RelationShipConverter in UserInfoEntityInfo maps to a
        // Relationship.
        entityBuilder.property("relationShip", 9).id(13, 414744024173303089L);
        ModelBuilder.PropertyBuilder typeBuilder = entityBuilder.property("type", 5);
        typeBuilder.id(14, 174041714233134280L);
        typeBuilder.flags(4);
        ModelBuilder.PropertyBuilder pickCountBuilder = entityBuilder.property("pickCount", 5);
        pickCountBuilder.id(24, 8705262695824521518L);
        pickCountBuilder.flags(4);
        // The stored name keeps the lowercase "c" and must stay identical to the name given in
        // UserInfoEntityInfo.
        ModelBuilder.PropertyBuilder bePickedCountBuilder = entityBuilder.property("bePickedcount", 5);
        bePickedCountBuilder.id(29, 1724296976751690430L);
        bePickedCountBuilder.flags(4);
        ModelBuilder.PropertyBuilder createTimeBuilder = entityBuilder.property("createTime", 6);
        createTimeBuilder.id(32, 7240708077336953053L);
        createTimeBuilder.flags(4);
        entityBuilder.property("desc", 9).id(25, 5061392951870627163L);
        // The photo list is stored as a single String through UserPhotoConverter.
        entityBuilder.property("userPicList", 9).id(26, 6675207193256834586L);
        entityBuilder.property("lastOnlineMsg", 9).id(30, 1792243685223623617L);
        ModelBuilder.PropertyBuilder showLocationBuilder = entityBuilder.property("showLocation", 1);
        showLocationBuilder.id(34, 6666798619214384757L);
        // showLocation is a boxed Boolean in UserInfoEntityInfo, so it gets flag 2 instead of the
        // NOT_NULL flag that the primitives get.
        showLocationBuilder.flags(2);
        // The entity must be finished before modelBuilder.build(), or it would not be part of the
        // model.
        entityBuilder.entityDone();
        return modelBuilder.build();
    }


}
