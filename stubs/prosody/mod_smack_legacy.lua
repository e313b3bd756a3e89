-- Part of the XMPP server stand-in (README: "Stand-ins"). Smack 3.2.1 keeps only the last
-- <status/> of a MUC presence, so status 201 (room created) is moved last; and it reads an error
-- by its legacy numeric code, so each <error/> gets the code of its condition (XEP-0086).
module:set_global();

local filters = require "util.filters";
local st = require "util.stanza";

local codes = {
	["bad-request"] = "400", ["conflict"] = "409", ["feature-not-implemented"] = "501",
	["forbidden"] = "403", ["internal-server-error"] = "500", ["item-not-found"] = "404",
	["jid-malformed"] = "400", ["not-acceptable"] = "406", ["not-allowed"] = "405",
	["not-authorized"] = "401", ["recipient-unavailable"] = "404",
	["registration-required"] = "407", ["remote-server-not-found"] = "404",
	["service-unavailable"] = "503",
};

local function legacy(stanza)
	if not stanza or not stanza.name then return stanza; end
	local err = stanza:get_child("error");
	if err and not err.attr.code then
		local condition = err:get_child(nil, "urn:ietf:params:xml:ns:xmpp-stanzas");
		err.attr.code = condition and codes[condition.name];
	end
	local x = stanza.name == "presence" and stanza:get_child("x", "http://jabber.org/protocol/muc#user");
	if x then
		local created = false;
		x:maptags(function (tag)
			if tag.name == "status" and tag.attr.code == "201" then
				created = true;
				return nil;
			end
			return tag;
		end);
		if created then
			x:add_direct_child(st.stanza("status", { code = "201" }));
		end
	end
	return stanza;
end

local function add_filter(session)
	filters.add_filter(session, "stanzas/out", legacy);
end

filters.add_filter_hook(add_filter);

function module.unload()
	filters.remove_filter_hook(add_filter);
end
