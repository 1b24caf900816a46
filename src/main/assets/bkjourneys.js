/*
 * Journeys for JourneyManager. A journey is the stored campaigns that carry one journey id; its
 * steps, in the order they were stored, are taken one after the other: the current step is the
 * first one neither taken nor hidden. A step's data may hold
 *   "journey":{"type":"i","after":{"type":0,"subtype":12},"user":{"city":"Paris"}}
 * and is then "waiting" until an event of that type and subtype has happened and the user info
 * holds those values; otherwise it is "active". The type defaults to "i" (a step shown in the app).
 */
var Journeys = (function () {
    var seen = {};
    var user = {};

    function key(type, subtype) {
        return String(type) + ':' + String(subtype);
    }

    function ready(journey) {
        if (journey.after && !seen[key(journey.after.type, journey.after.subtype)]) {
            return false;
        }
        for (var k in journey.user || {}) {
            if (String(journey.user[k]) !== String(user[k])) {
                return false;
            }
        }
        return true;
    }

    function object(text) {
        try {
            return JSON.parse(text) || {};
        } catch (e) {
            return {};
        }
    }

    return {
        onEvent: function (eventJson) {
            var event = JSON.parse(eventJson);
            seen[key(event.type, event.subtype)] = true;
        },

        /** fields: [{"k":key,"ft":group,"v":value,"t":time}] */
        onUserInfo: function (fieldsJson) {
            var fields = JSON.parse(fieldsJson);
            for (var i = 0; i < fields.length; i++) {
                if (fields[i] && fields[i].k !== undefined) {
                    user[fields[i].k] = fields[i].v;
                }
            }
        },

        /**
         * The current step, as {"type","status","ActID","CampaignID"}, of the first journey whose
         * current step has activityType (0, ACTIVITY_ANY: any type) and the tag eventName ("": any);
         * "" when none. rows: the stored campaigns, oldest first.
         */
        find: function (rowsJson, activityType, eventName) {
            var rows = JSON.parse(rowsJson);
            var current = {};
            var order = [];
            for (var i = 0; i < rows.length; i++) {
                var id = rows[i].journeyId;
                if (!id) {
                    continue;
                }
                if (!current.hasOwnProperty(id)) {
                    order.push(id);
                    current[id] = null;
                }
                if (current[id] === null && !(Number(rows[i].ActStatus) > 0)) {
                    current[id] = rows[i];
                }
            }
            for (var j = 0; j < order.length; j++) {
                var step = current[order[j]];
                var data = step ? object(step.ActivityData) : {};
                var tags = [].concat(data.tag || []);
                if (!step || (activityType !== 0 && String(step.ActType) !== String(activityType))
                        || (eventName && tags.indexOf(eventName) < 0)) {
                    continue;
                }
                var journey = data.journey || {};
                return JSON.stringify({type: journey.type || 'i', status: ready(journey) ? 'active' : 'waiting',
                    ActID: step.ActID, CampaignID: step.CampaignID});
            }
            return '';
        }
    };
})();
