-- The game's part: calls the Java adapters as cocos2d-x Lua does, and acts as the player.
-- mvn -B -q test -Dtest=Start -Dsurefire.failIfNoSpecifiedTests=false -Dlua=examples/start.lua
local SDK = "com/talvetra/SdkAdapter"

local function call(method, args, sig)
    local ok, ret = luaj.callStaticMethod(SDK, method, args, sig)
    if not ok then
        error(method .. " failed with " .. tostring(ret))
    end
    return ret
end

-- AppActivity has registered the SDK; each SDK event reaches Lua as JSON: {"type":..., "ret":..., "msg":..., "data":...}
call("registerHandler", {function(json) print("SDK event", json) end}, "(I)V")
ui.wait(500)

print("network", call("isNetworkAvailable", {}, "()I"), call("getNetType", {}, "()Ljava/lang/String;"))
print("market", call("getMarketString", {}, "()Ljava/lang/String;"))

-- the SDK opens its login screen: a phone number, then "next" asks for the SMS code or password
call("login", {}, "()V")
ui.wait(1000)
print("screen", ui.top())
if pcall(ui.type, "phone", "13800000000") then
    ui.tap("btn_enter_game")
    ui.wait(2000)
    print("screen", ui.top())
end

-- Back cancels the login; then the game's quit dialog: cancel it, then confirm
for _ = 1, 5 do
    if ui.top() == "AppActivity" then break end
    ui.back()
end
ui.back()
ui.tap("button2")
ui.back()
ui.tap("button1")
ui.wait(100)
