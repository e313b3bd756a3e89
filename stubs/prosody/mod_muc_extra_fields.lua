-- Part of the XMPP server stand-in (README: "Stand-ins"). Adds to the MUC room-configuration form
-- the fields that the chat SDK's XmppMuc.createReservedRoom sets and prosody's form lacks, and
-- keeps each room's answers with the room. As XEP-0045 has it, muc#roomconfig_passwordprotectedroom
-- decides whether the room secret is asked for: a room where it is false lets users in without it.
local extra = {
	{ "muc#roomconfig_enablelogging", "boolean" },
	{ "muc#roomconfig_allowinvites", "boolean" },
	{ "muc#roomconfig_allowvisitorstatus", "boolean" },
	{ "muc#roomconfig_allowvisitornickchange", "boolean" },
	{ "muc#roomconfig_allowvoicerequests", "boolean" },
	{ "muc#roomconfig_voicerequestmininterval", "text-single" },
	{ "allow_private_messages", "boolean" },
	{ "allow_query_users", "boolean" },
	{ "public_list", "boolean" },
	{ "muc#roomconfig_passwordprotectedroom", "boolean" },
};

module:hook("muc-config-form", function(event)
	local stored = event.room._data.extra_config or {};
	for _, field in ipairs(extra) do
		table.insert(event.form, { name = field[1], type = field[2], label = field[1], value = stored[field[1]] });
	end
end);

module:hook("muc-config-submitted", function(event)
	local stored = event.room._data.extra_config or {};
	for _, field in ipairs(extra) do
		if event.fields[field[1]] ~= nil then
			stored[field[1]] = event.fields[field[1]];
		end
	end
	event.room._data.extra_config = stored;
end);

-- Runs before prosody's password check (priority -20), handing it the room's own secret.
module:hook("muc-occupant-pre-join", function(event)
	local stored = event.room._data.extra_config or {};
	local muc_x = event.stanza:get_child("x", "http://jabber.org/protocol/muc");
	if stored["muc#roomconfig_passwordprotectedroom"] == false and event.room._data.password and muc_x then
		muc_x:maptags(function (tag)
			if tag.name ~= "password" then return tag; end
		end);
		muc_x:text_tag("password", event.room._data.password, { xmlns = "http://jabber.org/protocol/muc" });
	end
end, -10);
