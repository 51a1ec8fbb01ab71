/*
 * Stand-in for the app's server: what a user does with the mounts held (user.cars: mount id ->
 * expiry, "curr" -> the one in use): use one, stop using it, drop it, unlock a VIP mount, name
 * it, as cloudapi.ShopAPI and MyMountActivity call them.
 */
package com.welnotix.stubserver;

import java.io.IOException;
import java.util.Map;

import static com.welnotix.stubserver.AccountEndpoints.tokenExpired;
import static com.welnotix.stubserver.StubServer.fail;
import static com.welnotix.stubserver.StubServer.ok;

class MyMountEndpoints {

    private static final String CURRENT_CAR = "curr";

    private final StubServer server;

    MyMountEndpoints(StubServer server) {
        this.server = server;
    }

    void register(Map<String, StubServer.Endpoint> routes) {
        // APIConfig.getApiHost() host, all .../TOKEN[/MOUNT_ID]
        routes.put("shop/set_curr_car", this::use);
        routes.put("shop/unset_curr_car", this::stopUsing);
        routes.put("shop/del_car", this::drop);
        routes.put("shop/unlock_car", this::unlock);
        routes.put("shop/custom_car_name", this::name);
    }

    /** Whether the user holds the mount and it has not expired. */
    private static boolean holds(ServerState.User user, String mountId) {
        Long expiry = user.cars.get(mountId);
        return !CURRENT_CAR.equals(mountId) && expiry != null && expiry > System.currentTimeMillis();
    }

    /** shop/set_curr_car/TOKEN/ID: the mount in use; 30430 unless the user holds it unexpired. */
    private StubServer.Reply use(StubServer.Call call) throws IOException {
        ServerState.User user = server.state().userByToken(call.segment(0));
        if (user == null) return tokenExpired();
        if (!holds(user, call.segment(1))) return fail(Codes.ERROR_NO_MOUNT, Codes.ERROR_NO_MOUNT_MSG);
        user.cars.put(CURRENT_CAR, Long.parseLong(call.segment(1)));
        server.save();
        return ok();
    }

    /** shop/unset_curr_car/TOKEN: no mount in use. */
    private StubServer.Reply stopUsing(StubServer.Call call) throws IOException {
        ServerState.User user = server.state().userByToken(call.segment(0));
        if (user == null) return tokenExpired();
        user.cars.remove(CURRENT_CAR);
        server.save();
        return ok();
    }

    /** shop/del_car/TOKEN/ID: drops a held mount (and its use); 30430 when the user has none such. */
    private StubServer.Reply drop(StubServer.Call call) throws IOException {
        ServerState.User user = server.state().userByToken(call.segment(0));
        if (user == null) return tokenExpired();
        String id = call.segment(1);
        if (id == null || CURRENT_CAR.equals(id) || user.cars.remove(id) == null) return fail(Codes.ERROR_NO_MOUNT, Codes.ERROR_NO_MOUNT_MSG);
        if (String.valueOf(user.cars.get(CURRENT_CAR)).equals(id)) user.cars.remove(CURRENT_CAR);
        server.save();
        return ok();
    }

    /**
     * shop/unlock_car/TOKEN/ID: a VIP mount (vip_mount) is the VIP's until the VIP ends; 30422
     * for a user without VIP, 30406 for a mount that is not a VIP mount.
     */
    private StubServer.Reply unlock(StubServer.Call call) throws IOException {
        ServerState state = server.state();
        ServerState.User user = state.userByToken(call.segment(0));
        if (user == null) return tokenExpired();
        ServerState.Mount mount = state.mountById(StubServer.Call.toLong(call.segment(1), -1));
        if (mount == null || !mount.vipMount) return fail(Codes.PARAMETER_NOT_VALID, Codes.PARAMETER_NOT_VALID_MSG);
        if (user.vip == 0 || user.vipExpires <= System.currentTimeMillis()) return fail(Codes.ERROR_NEED_VIP, Codes.ERROR_NEED_VIP_MSG);
        user.cars.put(String.valueOf(mount.id), user.vipExpires);
        server.save();
        return ok();
    }

    /** shop/custom_car_name/TOKEN/ID?name: the user's name for a held mount; 30430 / 30406 for an empty name. */
    private StubServer.Reply name(StubServer.Call call) throws IOException {
        ServerState.User user = server.state().userByToken(call.segment(0));
        if (user == null) return tokenExpired();
        if (!holds(user, call.segment(1))) return fail(Codes.ERROR_NO_MOUNT, Codes.ERROR_NO_MOUNT_MSG);
        String name = call.param("name");
        if (name == null || name.trim().isEmpty()) return fail(Codes.PARAMETER_NOT_VALID, Codes.PARAMETER_NOT_VALID_MSG);
        user.carNames.put(call.segment(1), name.trim());
        server.save();
        return ok();
    }
}
