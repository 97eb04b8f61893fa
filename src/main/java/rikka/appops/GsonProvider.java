/*
 * Builds one Gson instance, kept in the gson field, that carries adapters for OpEntryCompat
 * supplied by OpEntryCompat.GSON_HELPER. The constructor tests which hook types the helper
 * implements and registers it once per matching role. The roles are an instance-factory map entry,
 * a tree adapter factory and a plain type adapter factory. The registered factories are reversed,
 * followed by the reversed hierarchy list, and passed with the number policies to the Gson
 * constructor.
 */
package rikka.appops;

import com.google.gson.Gson;
import com.google.gson.TypeAdapter;
import com.google.gson.internal.Excluder;
import com.google.gson.internal.bind.TreeTypeAdapter;
import com.google.gson.internal.bind.TypeAdapters;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;

import rikka.appops.app.OpEntryCompat;

public final class GsonProvider {
    public final Gson gson;

    public GsonProvider() {
        Excluder excluder = Excluder.DEFAULT;
        LongPolicy longPolicy = LongPolicy.DEFAULT;
        NamingPolicy namingPolicy = NamingPolicy.IDENTITY;
        HashMap instanceFactories = new HashMap<>();
        ArrayList factories = new ArrayList<>();
        ArrayList hierarchyFactories = new ArrayList<>();
        int gsonDefault = Gson.变身时间只要零点零一秒的粉红色魔法少女;
        NumberPolicy objectNumberPolicy = NumberPolicy.DOUBLE;
        NumberPolicy numberPolicy = NumberPolicy.LAZILY_PARSED_NUMBER;
        OpEntryCompat.GsonHelper helper = OpEntryCompat.GSON_HELPER;
        // Register the OpEntryCompat helper in every role it supports
        boolean isSerializer = helper instanceof SerializerHook;
        // The check covers the same four types tested below, so a helper that passes it gets at
        // least one registration.
        ArgumentChecks.checkArgument(isSerializer || helper instanceof DeserializerHook || helper instanceof InstanceFactory || (Object) helper instanceof TypeAdapter);
        if (helper instanceof InstanceFactory) {
            instanceFactories.put(OpEntryCompat.class, (InstanceFactory) helper);
        }
        if (isSerializer || helper instanceof DeserializerHook) {
            factories.add(TreeTypeAdapter.右舷鱼雷接近(new TypeDescriptor<>(OpEntryCompat.class), helper));
        }
        if ((Object) helper instanceof TypeAdapter) {
            factories.add(TypeAdapters.newFactory(new TypeDescriptor<>(OpEntryCompat.class), (TypeAdapter) (Object) helper));
        }
        int size = factories.size();
        int capacity = hierarchyFactories.size() + size + 3;
        ArrayList allFactories = new ArrayList<>(capacity);
        allFactories.addAll(factories);
        // Reversal puts later registrations first. A helper that is both a SerializerHook and a
        // TypeAdapter ends up as [type adapter factory, tree factory].
        Collections.reverse(allFactories);
        ArrayList reversedHierarchy = new ArrayList<>(hierarchyFactories);
        Collections.reverse(reversedHierarchy);
        allFactories.addAll(reversedHierarchy);
        boolean sqlTypesSupported = com.google.gson.internal.sql.SqlTypesSupport.SUPPORTS_SQL_TYPES;
        gson = new Gson(excluder, namingPolicy, instanceFactories, true, true, longPolicy, allFactories, objectNumberPolicy, numberPolicy);
    }
}
