-- Part of the XMPP server stand-in (README: "Stand-ins"). Answers a disco#items query to a user's
-- bare JID on the node http://jabber.org/protocol/muc#rooms, as the chat service's server did, with
-- the rooms of the MUC component in which that user has an occupant.
local jid_bare = require "util.jid".bare;

local muc_host = "conference." .. module.host;

module:hook("account-disco-items-node", function(event)
	if event.node ~= "http://jabber.org/protocol/muc#rooms" then return; end
	event.exists = true;
	local user = jid_bare(event.stanza.attr.to) or (event.origin.username .. "@" .. event.origin.host);
	local muc = prosody.hosts[muc_host] and prosody.hosts[muc_host].modules.muc;
	if not muc then return; end
	for room in muc.live_rooms() do
		for _, occupant in room:each_occupant() do
			if occupant.bare_jid == user then
				event.reply:tag("item", { jid = room.jid }):up();
				break;
			end
		end
	end
end);
