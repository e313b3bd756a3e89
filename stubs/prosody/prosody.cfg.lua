-- The XMPP server stand-in (README: "Stand-ins") for the chat service's server: Debian's prosody,
-- started by stubs/start.sh with this config and the modules beside it, which make it answer
-- Smack 3.2.1 as the chat SDK expects. Listens on 127.0.0.1:5222 only, without TLS.
daemonize = false
data_path = ENV_WAYOU_XMPP_DATA
pidfile = ENV_WAYOU_XMPP_DATA .. "/prosody.pid"
certificates = ENV_WAYOU_XMPP_DATA
plugin_paths = { ENV_WAYOU_XMPP_MODULES }
interfaces = { "127.0.0.1" }
c2s_ports = { 5222 }
modules_disabled = { "s2s" }
c2s_require_encryption = false
allow_unencrypted_plain_auth = true
allow_registration = true
modules_enabled = { "roster", "saslauth", "disco", "ping", "register", "vcard", "smack_legacy",
	"muc_rooms_of_user" }
log = { info = "*console" }

VirtualHost "im-host.example"

Component "conference.im-host.example" "muc"
	modules_enabled = { "muc_extra_fields" }
	restrict_room_creation = false
