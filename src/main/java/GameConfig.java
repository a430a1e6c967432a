/**
 * Builds the game's item and combatant records from fixed per-id tables, random rolls and static
 * player totals. setupItem fills an Equipment from its id and then composes its shown text from
 * the stat fields of the ItemStats it creates. rollStats fills an ItemStats by its id, narrowing
 * some random rolls to a rarity tier. refreshMonsterStats derives a Monster's figures from the
 * static base values, the entries reached through Game.petScreen and the active Game.buffs.
 * initMonsterByType sets per-kind values and, for most kinds, passes them through
 * scaleMonsterStats for per-step growth before filling hp.
 */
public final class GameConfig
{

    /**
     * Fills an item's display and trade fields from its id in three stages. The id switch sets
     * type, stack limit, icon, price or tradeValue and description, and for types 0 to 3 a fresh
     * ItemStats. The type switch then replaces text with a stat summary for types 0 to 4. The tail
     * adds the name from Game.itemName. An id with no case skips the first stage and keeps
     * whatever type and text the object already held when the later stages run.
     */
    public static void setupItem(Equipment item)
    {
        // Ids run from 100 to 183, with no case for 135, 155, 158, 162, 164 or 166 to 168. Each
        // case sets type first, because the second switch below dispatches on type alone and
        // nothing else.
        switch(item.id)
        {
        // The stat-bearing groups are ids 100 to 107 as type 2, 108 to 115 as type 1, 116 to 123
        // as type 3, and 124 to 127 plus 172 to 183 as type 0. Every case in these groups creates
        // item.stats, because the second switch reads fields from it; a new case of type 0 to 3
        // must do the same or that read has no object.
        case 100:
            // Type 2 makes the second switch build the line from defense, life and the three
            // resist fields of the stats.
            item.type = 2;
            item.sellable = true;
            // maxStack is 1 in every equipment case, against 99 or 20 for most consumables and
            // materials further down.
            item.maxStack = 1;
            item.iconIndex = 0;
            item.price = 500;
            // ItemStats is given the same id that rollStats switches on through stats.id; for id
            // 100 that case rolls life between 499 and 2699 and fixes defense at 6.
            item.stats = new ItemStats(item.id);
            // Each description string begins with the same escaped prefix, a newline and some
            // spaces before the body, so the layout is carried in the string itself; nothing after
            // the id switch changes description.
            item.description = "\u7b80\u4ecb\uff1a\n   \u5355\u8584\u7684\u809a\u515c\uff0c\u9690\u9690\u7ea6\u7ea6\u80fd\u770b\u89c1\u4ec0\u4e48\u3002";
            break;

        // Prices for ids 100, 101 and 102 climb 500, 2000, 8000, while the life range in rollStats
        // for the same ids rises from 499-2699 to 2699-8619 and 15739-23939.
        case 101:
            item.type = 2;
            item.sellable = true;
            item.maxStack = 1;
            item.iconIndex = 1;
            item.displayName = "\u7ee3\u82b1\u809a\u515c";
            item.price = 2000;
            item.stats = new ItemStats(item.id);
            item.description = "\u7b80\u4ecb\uff1a\n   \u80f8\u524d\u4e0d\u77e5\u9053\u7ee3\u4e86\u4ec0\u4e48\uff0c\u8fd9\u4e0b\u770b\u4e0d\u89c1\u4e86\u3002";
            break;

        case 102:
            item.type = 2;
            item.sellable = true;
            item.maxStack = 1;
            item.iconIndex = 2;
            item.price = 8000;
            item.stats = new ItemStats(item.id);
            item.description = "\u7b80\u4ecb\uff1a\n    \u7528\u8f7b\u8584\u7684\u7fbd\u6bdb\u5236\u6210\u7684\u809a\u515c\uff0c\u8fd9\u56de\u53c8\u80fd\u770b\u89c1\u4e86\u3002";
            break;

        // Ids 103 to 107 take a different path in rollStats: defense is rolled directly between
        // fixed bounds and rarity is preset, with no tier roll on life.
        case 103:
            item.type = 2;
            item.sellable = true;
            item.maxStack = 1;
            item.iconIndex = 3;
            item.price = 350;
            item.stats = new ItemStats(item.id);
            item.description = "\u7b80\u4ecb\uff1a\n  \u5c06\u7eff\u8272\u8fdb\u884c\u5230\u5e95";
            break;

        // Prices 500, 600, 750 and 800 for ids 104 to 107 follow the rollStats defense bounds,
        // which widen from 29-63 to 89-164.
        case 104:
            item.type = 2;
            item.sellable = true;
            item.maxStack = 1;
            item.iconIndex = 4;
            item.price = 500;
            item.stats = new ItemStats(item.id);
            item.description = "\u7b80\u4ecb\uff1a\n  \u6807\u51c6\u6218\u672f\u7528\u88c5\u7532\uff0c\u53ef\u4ee5\u4e3a\u6218\u58eb\u63d0\u4f9b\u6700\u4f18\u8d28\u7684\u4fdd\u62a4\u3002";
            break;

        case 105:
            item.type = 2;
            item.sellable = true;
            item.maxStack = 1;
            item.iconIndex = 5;
            item.price = 600;
            item.stats = new ItemStats(item.id);
            item.description = "\u7b80\u4ecb\uff1a\n  \u80fd\u91cf\u5267\u53d8\u540e\uff0c\u4e3a\u4e86\u9632\u6b62\u518d\u6b21\u9047\u5230\u8fd9\u79cd\u60c5\u51b5\u800c\u5f00\u53d1\u7684\u5168\u65b0\u7cfb\u5217\u88c5\u7532\u3002";
            break;

        case 106:
            item.type = 2;
            item.sellable = true;
            item.maxStack = 1;
            item.iconIndex = 6;
            item.price = 750;
            item.stats = new ItemStats(item.id);
            item.description = "\u7b80\u4ecb\uff1a\n  \u6b66\u5668\u4e13\u5bb6\u7528\u6700\u5148\u8fdb\u7684\u6280\u672f\uff0c\u4e3a\u6e17\u900f\u578b\u4efb\u52a1\u5236\u9020\u7684\u5355\u5175\u4f5c\u6218\u88c5\u7532\uff0c\u7edd\u4f73\u7684\u9632\u5fa1\u548c\u8f7b\u4fbf\u7684\u6750\u8d28\uff0c\u4f7f\u8fd9\u5957\u88c5\u7532\u6210\u4e3a\u4e86\u6bcf\u4e2a\u6218\u58eb\u68a6\u5bd0\u4ee5\u6c42\u7684\u88c5\u5907\u3002";
            break;

        case 107:
            item.type = 2;
            item.sellable = true;
            item.maxStack = 1;
            item.iconIndex = 7;
            item.price = 800;
            item.stats = new ItemStats(item.id);
            item.description = "\u7b80\u4ecb\uff1a\n   \u8fd9\u5957\u76d4\u7532\u662f\u7531\u8036\u548c\u534e\u4eb2\u81ea\u5236\u9020\u4e86\uff0c\u539f\u672c\u4e3a\u4e86\u4ed6\u6700\u5f97\u610f\u7684\u4f7f\u5f92\u5236\u9020\u7684\uff0c\u53ef\u662f\u5728\u4e00\u6b21\u6df7\u4e71\u4e2d\u8fd9\u5957\u76d4\u7532\u88ab\u5077\u4e86\u51fa\u6765\u3002\u7a7f\u4e0a\u8fd9\u5957\u76d4\u7532\uff0c\u4fbf\u6709\u4e86\u4e0e\u795e\u76f8\u6297\u8861\u7684\u529b\u91cf\u3002";
            break;

        // Type 1 makes the second switch show defense and accuracy. iconIndex values repeat across
        // types here, for example 3 for both id 103 and id 108, so an icon index alone does not
        // pick out one item.
        case 108:
            item.type = 1;
            item.sellable = true;
            item.maxStack = 1;
            item.iconIndex = 3;
            item.price = 200;
            item.stats = new ItemStats(item.id);
            item.description = "\u7b80\u4ecb\uff1a\n  \u6bd4\u7ea2\u5934\u7ef3\u8981\u7c97\u70b9\u7684\u4e1c\u897f\u3002";
            break;

        case 109:
            item.type = 1;
            item.sellable = true;
            item.maxStack = 1;
            item.iconIndex = 4;
            item.price = 800;
            item.stats = new ItemStats(item.id);
            item.description = "\u7b80\u4ecb\uff1a\n  \u4e5f\u4e0d\u77e5\u9053\u662f\u8c01\u5728\u7ea2\u5934\u7ef3\u4e0a\u52a0\u4e86\u4e24\u63ea\u4e1c\u897f\uff0c\u5c31\u6210\u73b0\u5728\u8fd9\u6837\u4e86\u3002";
            break;

        // Id 110 carries the highest type 1 price, 3500, and the widest accuracy range in
        // rollStats, 286 to 906.
        case 110:
            item.type = 1;
            item.sellable = true;
            item.maxStack = 1;
            item.iconIndex = 5;
            item.price = 3500;
            item.stats = new ItemStats(item.id);
            item.description = "\u7b80\u4ecb\uff1a\n \u4f60\u89c9\u7684\u8fd9\u4e2a\u5e3d\u5b50\u50cf\u4ec0\u4e48\uff1f\u4f60\u61c2\u7684\u3002";
            break;

        // Ids 111 to 115 get a fixed accuracy in rollStats, 398 rising to 502, and roll only
        // defense, from 13-31 up to 59-109.
        case 111:
            item.type = 1;
            item.sellable = true;
            item.maxStack = 1;
            item.iconIndex = 11;
            item.price = 200;
            item.stats = new ItemStats(item.id);
            item.description = "\u7b80\u4ecb\uff1a\n  \u5c06\u7eff\u8272\u8fdb\u884c\u5230\u5e95";
            break;

        case 112:
            item.type = 1;
            item.sellable = true;
            item.maxStack = 1;
            item.iconIndex = 12;
            item.price = 300;
            item.stats = new ItemStats(item.id);
            item.description = "\u7b80\u4ecb\uff1a\n \u6807\u51c6\u6218\u672f\u7528\u88c5\u7532\uff0c\u53ef\u4ee5\u4e3a\u6218\u58eb\u63d0\u4f9b\u6700\u4f18\u8d28\u7684\u4fdd\u62a4\u3002";
            break;

        case 113:
            item.type = 1;
            item.sellable = true;
            item.maxStack = 1;
            item.iconIndex = 13;
            item.price = 350;
            item.stats = new ItemStats(item.id);
            item.description = "\u7b80\u4ecb\uff1a\n \u80fd\u91cf\u5267\u53d8\u540e\uff0c\u4e3a\u4e86\u9632\u6b62\u518d\u6b21\u9047\u5230\u8fd9\u79cd\u60c5\u51b5\u800c\u5f00\u53d1\u7684\u5168\u65b0\u7cfb\u5217\u88c5\u7532\u3002";
            break;

        case 114:
            item.type = 1;
            item.sellable = true;
            item.maxStack = 1;
            item.iconIndex = 14;
            item.price = 450;
            item.stats = new ItemStats(item.id);
            item.description = "\u7b80\u4ecb\uff1a\n \u6b66\u5668\u4e13\u5bb6\u7528\u6700\u5148\u8fdb\u7684\u6280\u672f\uff0c\u4e3a\u6e17\u900f\u578b\u4efb\u52a1\u5236\u9020\u7684\u5355\u5175\u4f5c\u6218\u88c5\u7532\uff0c\u7edd\u4f73\u7684\u9632\u5fa1\u548c\u8f7b\u4fbf\u7684\u6750\u8d28\uff0c\u4f7f\u8fd9\u5957\u88c5\u7532\u6210\u4e3a\u4e86\u6bcf\u4e2a\u6218\u58eb\u68a6\u5bd0\u4ee5\u6c42\u7684\u88c5\u5907\u3002";
            break;

        case 115:
            item.type = 1;
            item.sellable = true;
            item.maxStack = 1;
            item.iconIndex = 15;
            item.price = 500;
            item.stats = new ItemStats(item.id);
            item.description = "\u7b80\u4ecb\uff1a\n  \u8fd9\u5957\u76d4\u7532\u662f\u7531\u8036\u548c\u534e\u4eb2\u81ea\u5236\u9020\u4e86\uff0c\u539f\u672c\u4e3a\u4e86\u4ed6\u6700\u5f97\u610f\u7684\u4f7f\u5f92\u5236\u9020\u7684\uff0c\u53ef\u662f\u5728\u4e00\u6b21\u6df7\u4e71\u4e2d\u8fd9\u5957\u76d4\u7532\u88ab\u5077\u4e86\u51fa\u6765\u3002\u7a7f\u4e0a\u8fd9\u5957\u76d4\u7532\uff0c\u4fbf\u6709\u4e86\u4e0e\u795e\u76f8\u6297\u8861\u7684\u529b\u91cf\u3002";
            break;

        // Type 3 makes the second switch show defense, evasion and speed. rollStats sets speed
        // from Game.random(4) for ids 116 to 119 and from Game.random(5) for 120 to 123.
        case 116:
            item.type = 3;
            item.sellable = true;
            item.maxStack = 1;
            item.iconIndex = 6;
            item.price = 300;
            item.stats = new ItemStats(item.id);
            item.description = "\u7b80\u4ecb\uff1a\n  \u5f88\u666e\u901a\u7684\u978b\u5b50\uff0c\u7231\u7a7f\u4e0d\u7a7f\u3002";
            break;

        case 117:
            item.type = 3;
            item.sellable = true;
            item.maxStack = 1;
            item.iconIndex = 7;
            item.price = 1200;
            item.stats = new ItemStats(item.id);
            item.description = "\u7b80\u4ecb\uff1a\n  \u4e00\u53ea\u7ee3\u82b1\u978b\u554a\uff0c\u600e\u4e48\u89c9\u7684\u8fd9\u4e48\u614e\u5462\u3002";
            break;

        case 118:
            item.type = 3;
            item.sellable = true;
            item.maxStack = 1;
            item.iconIndex = 8;
            item.price = 4500;
            item.stats = new ItemStats(item.id);
            item.description = "\u7b80\u4ecb\uff1a\n  \u8fd9\u4e48\u8f7b\u7684\u978b\u5b50\u4f1a\u4e0d\u4f1a\u78e8\u574f\u554a\u3002";
            break;

        case 119:
            item.type = 3;
            item.sellable = true;
            item.maxStack = 1;
            item.iconIndex = 19;
            item.price = 130;
            item.stats = new ItemStats(item.id);
            item.description = "\u7b80\u4ecb\uff1a\n  \u5c06\u7eff\u8272\u8fdb\u884c\u5230\u5e95";
            break;

        case 120:
            item.type = 3;
            item.sellable = true;
            item.maxStack = 1;
            item.iconIndex = 20;
            item.price = 200;
            item.stats = new ItemStats(item.id);
            item.description = "\u7b80\u4ecb\uff1a\n \u6807\u51c6\u6218\u672f\u7528\u88c5\u7532\uff0c\u53ef\u4ee5\u4e3a\u6218\u58eb\u63d0\u4f9b\u6700\u4f18\u8d28\u7684\u4fdd\u62a4\u3002";
            break;

        case 121:
            item.type = 3;
            item.sellable = true;
            item.maxStack = 1;
            item.iconIndex = 21;
            item.price = 230;
            item.stats = new ItemStats(item.id);
            item.description = "\u7b80\u4ecb\uff1a\n  \u80fd\u91cf\u5267\u53d8\u540e\uff0c\u4e3a\u4e86\u9632\u6b62\u518d\u6b21\u9047\u5230\u8fd9\u79cd\u60c5\u51b5\u800c\u5f00\u53d1\u7684\u5168\u65b0\u7cfb\u5217\u88c5\u7532\u3002";
            break;

        case 122:
            item.type = 3;
            item.sellable = true;
            item.maxStack = 1;
            item.iconIndex = 22;
            item.price = 300;
            item.stats = new ItemStats(item.id);
            item.description = "\u7b80\u4ecb\uff1a\n \u6b66\u5668\u4e13\u5bb6\u7528\u6700\u5148\u8fdb\u7684\u6280\u672f\uff0c\u4e3a\u6e17\u900f\u578b\u4efb\u52a1\u5236\u9020\u7684\u5355\u5175\u4f5c\u6218\u88c5\u7532\uff0c\u7edd\u4f73\u7684\u9632\u5fa1\u548c\u8f7b\u4fbf\u7684\u6750\u8d28\uff0c\u4f7f\u8fd9\u5957\u88c5\u7532\u6210\u4e3a\u4e86\u6bcf\u4e2a\u6218\u58eb\u68a6\u5bd0\u4ee5\u6c42\u7684\u88c5\u5907\u3002";
            break;

        case 123:
            item.type = 3;
            item.sellable = true;
            item.maxStack = 1;
            item.iconIndex = 23;
            item.price = 330;
            item.stats = new ItemStats(item.id);
            item.description = "\u7b80\u4ecb\uff1a\n \u8fd9\u5957\u76d4\u7532\u662f\u7531\u8036\u548c\u534e\u4eb2\u81ea\u5236\u9020\u4e86\uff0c\u539f\u672c\u4e3a\u4e86\u4ed6\u6700\u5f97\u610f\u7684\u4f7f\u5f92\u5236\u9020\u7684\uff0c\u53ef\u662f\u5728\u4e00\u6b21\u6df7\u4e71\u4e2d\u8fd9\u5957\u76d4\u7532\u88ab\u5077\u4e86\u51fa\u6765\u3002\u7a7f\u4e0a\u8fd9\u5957\u76d4\u7532\uff0c\u4fbf\u6709\u4e86\u4e0e\u795e\u76f8\u6297\u8861\u7684\u529b\u91cf\u3002";
            break;

        // Type 0 builds the six-value line below from item.stats. rollStats has no case for ids
        // 124, 125 or 178 to 183, so for those ids it only clears its three bonus counters and
        // copies spirit to spiritTotal.
        case 124:
            item.type = 0;
            item.sellable = true;
            item.maxStack = 1;
            item.iconIndex = 26;
            item.price = 200;
            item.stats = new ItemStats(item.id);
            item.description = "\u7b80\u4ecb\uff1a\n \u5229\u7528\u6838\u78c1\u80fd\u8fdb\u884c\u653b\u51fb\u7684\u6fc0\u5149\u67aa";
            break;

        case 125:
            item.type = 0;
            item.sellable = true;
            item.maxStack = 1;
            item.iconIndex = 27;
            item.price = 300;
            item.stats = new ItemStats(item.id);
            item.description = "\u7b80\u4ecb\uff1a\n  \u914d\u6709\u53cd\u91cd\u529b\u88c5\u7f6e\u7684\u6b66\u5668,\u4f24\u5bb3\u5f88\u53ef\u89c2";
            break;

        // Ids 126 and 127 share the 493-1313 attack range in rollStats; 127 is priced four times
        // higher and carries crit 102 against 63 and spirit 7440 against 3000.
        case 126:
            item.type = 0;
            item.sellable = true;
            item.maxStack = 1;
            item.iconIndex = 9;
            item.price = 1000;
            item.stats = new ItemStats(item.id);
            item.description = "\u7b80\u4ecb\uff1a\n   \u9644\u7740\u7740\u6731\u96c0\u4e4b\u706b\u7684\u53cc\u5200\u3002";
            break;

        case 127:
            item.type = 0;
            item.sellable = true;
            item.maxStack = 1;
            item.iconIndex = 10;
            item.price = 4000;
            item.stats = new ItemStats(item.id);
            item.description = "\u7b80\u4ecb\uff1a\n  \u7ecf\u8fc7\u5929\u7167\u4e4b\u706b\u6d17\u793c\u7684\u53cc\u5200\u3002";
            break;

        // Type 5 has no branch in the second switch, so the text set here survives and only gains
        // the name prefix. effectValue repeats the digits visible in the text string: 2000, 5000
        // and 10000 for ids 128 to 130, then 500, 3000 and 6000 for 131 to 133.
        case 128:
            item.type = 5;
            item.sellable = true;
            item.maxStack = 99;
            item.iconIndex = 15;
            item.price = 200;
            item.text = "\u6062\u590d2000\u70b9\u751f\u547d";
            item.description = "\u7b80\u4ecb\uff1a\n        \u53ea\u4e0d\u8fc7\u662f\u716e\u719f\u4e86\u7684\u9e21\u86cb\uff0c\u52a0\u4e0d\u4e86\u591a\u5c11\u8840\u7684\u3002\u4e0d\u8fc7\u67d0\u7329\u7329\u5f88\u7231\u5403\u3002";
            item.effectValue = 2000;
            // usable is assigned only in the eight restoring cases, ids 128 to 133, 147 and 148;
            // every other case leaves the field as the object already had it.
            item.usable = true;
            break;

        case 129:
            item.type = 5;
            item.sellable = true;
            item.maxStack = 99;
            item.iconIndex = 16;
            item.price = 500;
            item.text = "\u6062\u590d5000\u70b9\u751f\u547d";
            item.description = "\u7b80\u4ecb\uff1a\n        \u597d\u5403\u7684\u9171\u725b\u8089\u53ef\u662f\u4e0b\u9152\u83dc\u4e4b\u4e00\u554a\uff0c\u5f53\u7136\u6bd4\u716e\u9e21\u86cb\u5f3a\u4e86\u3002";
            item.effectValue = 5000;
            item.usable = true;
            break;

        case 130:
            item.type = 5;
            item.sellable = true;
            item.maxStack = 99;
            item.iconIndex = 17;
            item.price = 1000;
            item.text = "\u6062\u590d10000\u70b9\u751f\u547d";
            item.description = "\u7b80\u4ecb\uff1a\n        \u6740\u4eba\u8d8a\u8d27\u5fc5\u5907\u836f\u7269\u4e4b\u4e00\uff0c\u5f88\u5f3a\u529b\u7684\u54e6\u3002";
            item.effectValue = 10000;
            item.usable = true;
            break;

        case 131:
            item.type = 5;
            item.sellable = true;
            item.maxStack = 99;
            item.iconIndex = 18;
            item.price = 500;
            item.text = "\u6062\u590d500\u70b9\u6cd5\u529b";
            item.description = "\u7b80\u4ecb\uff1a\n        \u4e0d\u662f\u4eba\u53c2\uff0c\u4eba\u53c2\u7684\u8349\u800c\u5df2\u3002\u6240\u4ee5\u561b\uff0c\u6548\u679c\u5f88\u5dee\u7684\uff0c\u5c06\u5c31\u5403\u5427\u3002";
            item.effectValue = 500;
            item.usable = true;
            break;

        case 132:
            item.type = 5;
            item.sellable = true;
            item.maxStack = 99;
            item.iconIndex = 19;
            item.price = 300;
            item.text = "\u6062\u590d3000\u70b9\u6cd5\u529b";
            item.description = "\u7b80\u4ecb\uff1a\n       \u624d\u79cd\u4e00\u5e74\u5c31\u62ff\u51fa\u6765\u5356\u4e86\uff0c\u80fd\u597d\u7684\u4e86\u4e48\uff0c\u81f3\u5c11\u6bd4\u8349\u5f3a\u5427\u3002";
            item.effectValue = 3000;
            item.usable = true;
            break;

        case 133:
            item.type = 5;
            item.sellable = true;
            item.maxStack = 99;
            item.iconIndex = 20;
            item.price = 600;
            item.text = "\u6062\u590d6000\u70b9\u6cd5\u529b";
            item.description = "\u7b80\u4ecb\uff1a\n       \u542c\u8fd9\u540d\uff0c\u5927\u8fd8\u4e39\uff0c\u80af\u5b9a\u597d\uff0c\u5403\u5427\u5403\u5427\u3002";
            item.effectValue = 6000;
            item.usable = true;
            break;

        // Type 9 has no branch in the second switch either, so this preset text is what appears
        // after the name. Id 134 sets an empty description, and its effectValue of 0 marks it as
        // having no restoring amount.
        case 134:
            item.type = 9;
            item.sellable = true;
            item.maxStack = 99;
            item.iconIndex = 22;
            item.price = 50;
            item.text = "\u8fd9\u53ef\u662f\u94b1\u5462\uff0c\u5356\u7ed9\u519b\u9700\u5b98\u5c31\u884c\u5566\u3002";
            item.description = "";
            item.effectValue = 0;
            break;

        // Ids 136 to 143, 145, 160, 161 and 165 set tradeValue instead of price, and all of them
        // are unsellable, so each gets the extra marker in the text built at the end. Id 136 also
        // builds an ItemStats, although rollStats has no case for it.
        case 136:
            item.type = 9;
            item.sellable = false;
            item.maxStack = 20;
            item.iconIndex = 36;
            item.tradeValue = 100;
            item.text = "\u53ef\u4ee5\u505a\u4e3a\u5236\u9020\u78c1\u9707\u5251\u7684\u539f\u6750\u6599";
            item.description = " ";
            item.effectValue = 0;
            item.stats = new ItemStats(item.id);
            break;

        case 137:
            item.type = 9;
            item.sellable = false;
            item.maxStack = 20;
            item.iconIndex = 37;
            item.tradeValue = 150;
            item.text = "\u53ef\u4ee5\u505a\u4e3a\u5236\u9020\u6781\u5149\u5251\u7684\u539f\u6750\u6599";
            item.description = "  ";
            item.effectValue = 0;
            break;

        case 138:
            item.type = 9;
            item.sellable = false;
            item.maxStack = 20;
            item.iconIndex = 38;
            item.tradeValue = 100;
            item.text = "\u53ef\u4ee5\u505a\u4e3a\u5236\u9020\u6838\u78c1\u6fc0\u5149\u67aa\u7684\u539f\u6750\u6599";
            item.description = " ";
            item.effectValue = 0;
            break;

        case 139:
            item.type = 9;
            item.sellable = false;
            item.maxStack = 20;
            item.iconIndex = 39;
            item.tradeValue = 150;
            item.text = "\u53ef\u4ee5\u505a\u4e3a\u5236\u9020\u6838\u53cd\u91cd\u529b\u70ae\u7684\u539f\u6750\u6599";
            item.description = " ";
            item.effectValue = 0;
            break;

        // Ids 140 to 143 step tradeValue 50, 100, 150, 200, matching the leading digit 1 to 4 in
        // their text strings.
        case 140:
            item.type = 9;
            item.sellable = false;
            item.maxStack = 20;
            item.iconIndex = 40;
            item.tradeValue = 50;
            item.text = "1\u7ea7\u8f85\u52a9\u5f3a\u5316\u6750\u6599";
            item.description = "  ";
            item.effectValue = 0;
            break;

        case 141:
            item.type = 9;
            item.sellable = false;
            item.maxStack = 20;
            item.iconIndex = 41;
            item.tradeValue = 100;
            item.text = "2\u7ea7\u8f85\u52a9\u5f3a\u5316\u6750\u6599";
            item.description = "  ";
            item.effectValue = 0;
            break;

        case 142:
            item.type = 9;
            item.sellable = false;
            item.maxStack = 20;
            item.iconIndex = 42;
            item.tradeValue = 150;
            item.text = "3\u7ea7\u8f85\u52a9\u5f3a\u5316\u6750\u6599";
            item.description = "  ";
            item.effectValue = 0;
            break;

        case 143:
            item.type = 9;
            item.sellable = false;
            item.maxStack = 20;
            item.iconIndex = 43;
            item.tradeValue = 200;
            item.text = "4\u7ea7\u8f85\u52a9\u5f3a\u5316\u6750\u6599";
            item.description = "  ";
            item.effectValue = 0;
            break;

        // Among the type 9 cases only ids 134, 144 and 163 are sellable, so only they skip the
        // unsellable marker at the end.
        case 144:
            item.type = 9;
            item.sellable = true;
            item.maxStack = 20;
            item.iconIndex = 24;
            item.price = 100;
            item.text = "\u636e\u8bf4\u8fde\u9f99\u90fd\u53ef\u4ee5\u65a9\u65ad\u7684\u77f3\u5934\uff0c\u9644\u5728\u6b66\u5668\u4e0a\u53ef\u4ee5\u5f3a\u5316\u653b\u51fb\u529b\u3002";
            item.description = "  ";
            item.effectValue = 0;
            break;

        // Ids 145 and 146 are type 5 like the restoring cases but stack to 1, keep effectValue 0
        // and are not set usable.
        case 145:
            item.type = 5;
            item.sellable = false;
            item.maxStack = 1;
            item.iconIndex = 45;
            item.tradeValue = 30;
            item.text = "\u53ea\u80fd\u88ab\u84dd\u8272\u94a5\u5319\u6253\u5f00";
            item.description = "\u7b80\u4ecb\uff1a\n    \u76f8\u4f20\u662f\u6076\u9b54\u7559\u4e0b\u6765\u7684\u50a8\u7269\u7bb1";
            item.effectValue = 0;
            break;

        case 146:
            item.type = 5;
            item.sellable = false;
            item.maxStack = 1;
            item.iconIndex = 25;
            item.price = 100;
            item.text = "\u9700\u8981\u94a5\u5319\u624d\u80fd\u5f00\u542f\u7684\u5b9d\u7bb1";
            item.description = "\u7b80\u4ecb\uff1a\n    \u91cc\u9762\u6709\u597d\u4e1c\u897f\u54e6\uff0c\u4f60\u731c\u662f\u4ec0\u4e48\u3002";
            item.effectValue = 0;
            break;

        // Ids 147 and 148 each restore 1500, stack to 99, are unsellable, and keep a nominal price
        // of 1.
        case 147:
            item.type = 5;
            item.sellable = false;
            item.maxStack = 99;
            item.iconIndex = 47;
            item.price = 1;
            item.text = "\u6062\u590d1500\u70b9\u751f\u547d";
            item.description = "\u7b80\u4ecb\uff1a\n        \u8ff7\u4e4b\u751f\u547d\u5242,\u6062\u590d1500\u70b9\u751f\u547d\uff0c\u53ef\u4ee5\u5728\u8ff7\u60d8\u56de\u5eca\u4e2d\u4f7f\u7528\u3002";
            item.effectValue = 1500;
            item.usable = true;
            break;

        case 148:
            item.type = 5;
            item.sellable = false;
            item.maxStack = 99;
            item.iconIndex = 48;
            item.price = 1;
            item.text = "\u6062\u590d1500\u70b9\u80fd\u91cf";
            item.description = "\u7b80\u4ecb\uff1a\n        \u542c\u8fd9\u540d\uff0c\u5927\u8fd8\u4e39\uff0c\u80af\u5b9a\u597d\uff0c\u5403\u5427\u5403\u5427\u3002";
            item.effectValue = 1500;
            item.usable = true;
            break;

        // Ids 149 to 151 are type 9 with an ItemStats and a three-entry params array. Because the
        // second switch has no type 9 branch, their stats do not appear in the text. rollStats
        // gives each of them fixed values with rarity 3.
        case 149:
            item.type = 9;
            item.sellable = false;
            item.maxStack = 1;
            item.iconIndex = 34;
            item.price = 8888;
            item.text = "\u4e07\u4eba\u666f\u4ef0\u7684\u4e8c\u7237";
            item.description = " ";
            item.effectValue = 0;
            item.stats = new ItemStats(item.id);
            // Each case allocates its own params array, so two items built from these ids never
            // share one.
            item.params = (new int[] {
                1, 0, 100
            });
            break;

        case 150:
            item.type = 9;
            item.sellable = false;
            item.maxStack = 1;
            item.iconIndex = 35;
            item.price = 8888;
            item.text = "\u4eba\u4e2d\u5415\u5e03\uff0c\u9a6c\u4e2d\u8d64\u5154\u3002";
            item.description = " ";
            item.effectValue = 0;
            item.stats = new ItemStats(item.id);
            item.params = (new int[] {
                1, 0, 100
            });
            break;

        case 151:
            item.type = 9;
            item.sellable = false;
            item.maxStack = 1;
            item.iconIndex = 36;
            item.price = 8888;
            item.text = "\u6de1\u6cca\u4ee5\u660e\u5fd7\uff0c\u5b81\u9759\u4ee5\u81f4\u8fdc";
            item.description = " ";
            item.effectValue = 0;
            item.stats = new ItemStats(item.id);
            item.params = (new int[] {
                1, 0, 100
            });
            break;

        // Type 6, like types 5, 8 and 9, has no branch in the second switch, so this text is kept
        // as written; ids 152 and 156 are the only type 6 cases.
        case 152:
            item.type = 6;
            item.sellable = false;
            item.maxStack = 1;
            item.iconIndex = 26;
            item.price = 1;
            item.text = "\u80fd\u7acb\u523b\u4f20\u9001\u56de\u57ce";
            item.description = "\u7b80\u4ecb\uff1a\n    \u795e\u5947\u7684\u677f\u7816\uff0c\u80fd\u5c06\u4eba\u62cd\u56de\u57ce\uff0c\u5f53\u7136\u4e5f\u5305\u62ec\u81ea\u5df1\u3002";
            item.effectValue = 0;
            break;

        // Type 8 occurs only for ids 153 and 154, both sellable and stacking to 20, at prices 20
        // and 100.
        case 153:
            item.type = 8;
            item.sellable = true;
            item.maxStack = 20;
            item.iconIndex = 53;
            item.price = 20;
            item.text = "\u7528\u6765\u5f00\u542f\u6076\u9b54\u50a8\u7269\u7bb1\u3002";
            item.description = "\u7b80\u4ecb\uff1a\n    \u84dd\u8272\u7684\u5c0f\u94a5\u5319\u3002";
            item.effectValue = 0;
            break;

        case 154:
            item.type = 8;
            item.sellable = true;
            item.maxStack = 20;
            item.iconIndex = 27;
            item.price = 100;
            item.text = "\u5f00\u5b9d\u7bb1\u7528\u7684\u94a5\u5319";
            item.description = "\u7b80\u4ecb\uff1a\n   \u67d0\u54f2\u4eba\u66f0\u8fc7\uff1a\u94a5\u5319\u63d2\u5165\u94a5\u5319\u773c\u7684\u90a3\u4e00\u523b\uff0c\u624d\u627e\u5230\u5b58\u5728\u7684\u610f\u4e49\u3002";
            item.effectValue = 0;
            break;

        // Id 156 stacks to 1 and sells for 1000, the highest price outside the equipment cases
        // apart from the unsellable 8888 entries.
        case 156:
            item.type = 6;
            item.sellable = true;
            item.maxStack = 1;
            item.iconIndex = 56;
            item.price = 1000;
            item.text = "\u53ef\u4ee5\u5f00\u542f\u6240\u6709\u50a8\u7269\u7bb1\uff0c\u4e14\u65e0\u9650\u6b21\u4f7f\u7528";
            item.description = "\u7b80\u4ecb\uff1a\n    \u53ea\u9700\u4e00\u628a\uff0c\u5f00\u7bb1\u65e0\u5fe7\u3002\u554a\uff0c\u7b80\u76f4\u662f\u7701\u80cc\u5305\u4f4d\u7f6e\u7684\u795e\u5668";
            item.effectValue = 0;
            break;

        // Ids 157, 159 and 171 share one text string, an empty description and a stack of 5, and
        // differ only in icon index.
        case 157:
            item.type = 9;
            item.sellable = false;
            item.maxStack = 5;
            item.iconIndex = 57;
            item.price = 1;
            item.text = "\u53ea\u5728\u4e66\u4e2d\u8bb0\u8f7d\u8fc7\u7684\u795e\u79d8\u7269\u54c1\uff0c\u4e0d\u77e5\u9053\u4e3a\u4ec0\u4e48\u4f1a\u5728\u8fd9\u91cc\u51fa\u73b0";
            item.description = "";
            item.effectValue = 0;
            break;

        case 159:
            item.type = 9;
            item.sellable = false;
            item.maxStack = 5;
            item.iconIndex = 59;
            item.price = 1;
            item.text = "\u53ea\u5728\u4e66\u4e2d\u8bb0\u8f7d\u8fc7\u7684\u795e\u79d8\u7269\u54c1\uff0c\u4e0d\u77e5\u9053\u4e3a\u4ec0\u4e48\u4f1a\u5728\u8fd9\u91cc\u51fa\u73b0";
            item.description = "";
            item.effectValue = 0;
            break;

        // Ids 160, 161 and 165 are type 5 with effectValue 5, tradeValue 50 and a stack of 20, but
        // none of them is set usable.
        case 160:
            item.type = 5;
            item.sellable = false;
            item.maxStack = 20;
            item.iconIndex = 60;
            item.tradeValue = 50;
            item.text = "\u53ef\u4ee5\u7a0d\u5fae\u589e\u52a0\u4e3b\u89d2\u7684\u683c\u6597\uff0c\u5c04\u51fb\u548c\u66b4\u51fb\u503c";
            item.description = "\u7b80\u4ecb\uff1a\n        \u4ee5\u87ba\u65cb\u7684\u9ad8\u901f\u8f6c\u52a8\u529b\u6765\u63d0\u9ad8\u6218\u6597\u529b";
            item.effectValue = 5;
            break;

        case 161:
            item.type = 5;
            item.sellable = false;
            item.maxStack = 20;
            item.iconIndex = 61;
            item.tradeValue = 50;
            item.text = "\u53ef\u4ee5\u7a0d\u5fae\u589e\u52a0\u4e3b\u89d2\u7684\u751f\u547d\u548c\u9632\u5fa1\u529b";
            item.description = "\u7b80\u4ecb\uff1a\n        \u4ee5\u6c14\u52a8\u88c5\u7f6e\u63d0\u9ad8\u5b88\u5907\u529b";
            item.effectValue = 5;
            break;

        // Id 163 stacks to 99 and sells for 100, twice the price of id 134.
        case 163:
            item.type = 9;
            item.sellable = true;
            item.maxStack = 99;
            item.iconIndex = 21;
            item.price = 100;
            item.text = "\u6bd4\u94f6\u5e01\u503c\u94b1\u7684\u4e1c\u897f\uff0c\u53ea\u503c\u90a3\u4e48\u4e00\u70b9\u70b9\u3002";
            item.description = "";
            item.effectValue = 0;
            break;

        case 165:
            item.type = 5;
            item.sellable = false;
            item.maxStack = 20;
            item.iconIndex = 65;
            item.tradeValue = 50;
            item.text = "\u53ef\u4ee5\u7a0d\u5fae\u589e\u52a0\u4e3b\u89d2\u7684\u547d\u4e2d\u548c\u56de\u907f";
            item.description = "\u7b80\u4ecb\uff1a\n        \u4ee5\u87ba\u65cb\u7684\u9ad8\u901f\u8f6c\u52a8\u529b\u4f7f\u4e3b\u89d2\u66f4\u52a0\u77eb\u5065";
            item.effectValue = 5;
            break;

        // Id 169 stacks to 5 like 157, 159 and 171, but uses its own text and icon 28.
        case 169:
            item.type = 9;
            item.sellable = false;
            item.maxStack = 5;
            item.iconIndex = 28;
            item.price = 1;
            item.text = "\u5173\u7fbd\u7684\u4f20\u5bb6\u4e4b\u5b9d\uff0c\u770b\u4e0a\u53bb\u91cc\u9762\u6709\u9f99\u9690\u9690\u6e38\u52a8\u3002";
            item.description = "";
            item.effectValue = 0;
            break;

        case 170:
            item.type = 9;
            item.sellable = false;
            item.maxStack = 20;
            item.iconIndex = 70;
            item.price = 1;
            item.text = "\u6700\u666e\u901a\u7684\u673a\u68b0\u7ef4\u4fee\u6750\u6599";
            item.description = "";
            item.effectValue = 0;
            break;

        case 171:
            item.type = 9;
            item.sellable = false;
            item.maxStack = 5;
            item.iconIndex = 71;
            item.price = 1;
            item.text = "\u53ea\u5728\u4e66\u4e2d\u8bb0\u8f7d\u8fc7\u7684\u795e\u79d8\u7269\u54c1\uff0c\u4e0d\u77e5\u9053\u4e3a\u4ec0\u4e48\u4f1a\u5728\u8fd9\u91cc\u51fa\u73b0";
            item.description = "";
            item.effectValue = 0;
            break;

        // Ids 172 and 173 are the costliest weapons at 8000 and 16000; rollStats gives 173 a
        // tier-rolled attack range of 1000 to 1873.
        case 172:
            item.type = 0;
            item.sellable = true;
            item.maxStack = 1;
            item.iconIndex = 12;
            item.price = 8000;
            item.stats = new ItemStats(item.id);
            item.description = "\u7b80\u4ecb\uff1a\n  \u8fde\u7a7a\u6c14\u90fd\u80fd\u77ac\u95f4\u51bb\u7ed3\u7684\u795e\u5668\u3002";
            break;

        case 173:
            item.type = 0;
            item.sellable = true;
            item.maxStack = 1;
            item.iconIndex = 14;
            item.price = 16000;
            item.stats = new ItemStats(item.id);
            item.description = "\u7b80\u4ecb\uff1a\n  \u6325\u821e\u65f6\u4eff\u4f5b\u5343\u9e1f\u4e4b\u672f\u98de\u7fd4\u800c\u8fc7\u7684\u5723\u7269\u3002";
            break;

        // rollStats gives id 174 an attack roll over 751 to 1412 with no tier step, and a fixed
        // rarity of 3.
        case 174:
            item.type = 0;
            item.sellable = true;
            item.maxStack = 1;
            item.iconIndex = 25;
            item.price = 1500;
            item.stats = new ItemStats(item.id);
            item.description = "\u7b80\u4ecb\uff1a\n  \u79bb\u6563\u4e24\u6781\u4ea7\u751f\u6740\u4f24\u529b\u7684\u5149\u5251";
            break;

        case 175:
            item.type = 0;
            item.sellable = true;
            item.maxStack = 1;
            item.iconIndex = 11;
            item.price = 500;
            item.stats = new ItemStats(item.id);
            item.description = "\u7b80\u4ecb\uff1a\n   \u4f9d\u9644\u7740\u51b0\u4e4b\u9752\u9f99\u6c14\u606f\u7684\u53cc\u5200\u3002";
            break;

        case 176:
            item.type = 0;
            item.sellable = true;
            item.maxStack = 1;
            item.iconIndex = 13;
            item.price = 2000;
            item.stats = new ItemStats(item.id);
            item.description = "\u7b80\u4ecb\uff1a\n   \u96f7\u5e1d\u6240\u5e87\u4f51\u7684\u53cc\u5200\u3002";
            break;

        // rollStats gives id 177 a direct attack roll between 10 and 20 and crit 252, with rarity
        // fixed at 3.
        case 177:
            item.type = 0;
            item.sellable = true;
            item.maxStack = 1;
            item.iconIndex = 24;
            item.price = 1600;
            item.stats = new ItemStats(item.id);
            item.description = "\u7b80\u4ecb\uff1a\n   \u4f9d\u9760\u7535\u78c1\u632f\u52a8\u8fdb\u884c\u653b\u51fb\u7684\u5149\u5251";
            break;

        // Ids 178 to 180 reuse the icon and description of id 124 at prices 600, 1100 and 1600.
        // Ids 181 to 183 do the same with id 125 at 700, 1200 and 1700.
        case 178:
            item.type = 0;
            item.sellable = true;
            item.maxStack = 1;
            item.iconIndex = 26;
            item.price = 600;
            item.stats = new ItemStats(item.id);
            item.description = "\u7b80\u4ecb\uff1a\n \u5229\u7528\u6838\u78c1\u80fd\u8fdb\u884c\u653b\u51fb\u7684\u6fc0\u5149\u67aa";
            break;

        case 179:
            item.type = 0;
            item.sellable = true;
            item.maxStack = 1;
            item.iconIndex = 26;
            item.price = 1100;
            item.stats = new ItemStats(item.id);
            item.description = "\u7b80\u4ecb\uff1a\n \u5229\u7528\u6838\u78c1\u80fd\u8fdb\u884c\u653b\u51fb\u7684\u6fc0\u5149\u67aa";
            break;

        case 180:
            item.type = 0;
            item.sellable = true;
            item.maxStack = 1;
            item.iconIndex = 26;
            item.price = 1600;
            item.stats = new ItemStats(item.id);
            item.description = "\u7b80\u4ecb\uff1a\n \u5229\u7528\u6838\u78c1\u80fd\u8fdb\u884c\u653b\u51fb\u7684\u6fc0\u5149\u67aa";
            break;

        // Icon 27 and this description are shared with ids 125, 182 and 183, so only price tells
        // these four apart here.
        case 181:
            item.type = 0;
            item.sellable = true;
            item.maxStack = 1;
            item.iconIndex = 27;
            item.price = 700;
            item.stats = new ItemStats(item.id);
            item.description = "\u7b80\u4ecb\uff1a\n  \u914d\u6709\u53cd\u91cd\u529b\u88c5\u7f6e\u7684\u6b66\u5668,\u4f24\u5bb3\u5f88\u53ef\u89c2";
            break;

        case 182:
            item.type = 0;
            item.sellable = true;
            item.maxStack = 1;
            item.iconIndex = 27;
            item.price = 1200;
            item.stats = new ItemStats(item.id);
            item.description = "\u7b80\u4ecb\uff1a\n  \u914d\u6709\u53cd\u91cd\u529b\u88c5\u7f6e\u7684\u6b66\u5668,\u4f24\u5bb3\u5f88\u53ef\u89c2";
            break;

        case 183:
            item.type = 0;
            item.sellable = true;
            item.maxStack = 1;
            item.iconIndex = 27;
            item.price = 1700;
            item.stats = new ItemStats(item.id);
            item.description = "\u7b80\u4ecb\uff1a\n  \u914d\u6709\u53cd\u91cd\u529b\u88c5\u7f6e\u7684\u6b66\u5668,\u4f24\u5bb3\u5f88\u53ef\u89c2";
            break;
        }
        // Replaces text with a stat summary for types 0 to 4. Any other type falls through, so the
        // text assigned in the id switch is kept. Each branch reads item.stats, so it needs the
        // object that the matching id case created.
        switch(item.type)
        {
        case 0:
            // Six values in this order: attack, spirit, crit, hardHit, knockback, floating;
            // StringBuffer.append writes each int in decimal.
            item.text = (new StringBuffer()).append("\u653b\u51fb +").append(item.stats.attack).append(",\u7075\u529b\uff1a").append(item.stats.spirit).append(",\u66b4\u51fb +").append(item.stats.crit).append(",\u653b\u51fb\u786c\u76f4 +").append(item.stats.hardHit).append(",\u653b\u51fb\u51fb\u9000 +").append(item.stats.knockback).append(",\u653b\u51fb\u6d6e\u7a7a +").append(item.stats.floating).toString();
            break;

        case 1:
            // Two values: defense first, then accuracy. For example, defense 2 with accuracy 300
            // appends 2 and then 300 after their labels.
            item.text = (new StringBuffer()).append("\u9632\u5fa1 +").append(item.stats.defense).append(",\u547d\u4e2d +").append(item.stats.accuracy).toString();
            break;

        case 2:
            // Five values: defense, life, then hardResist, knockResist and floatResist, in that
            // order.
            item.text = (new StringBuffer()).append("\u9632\u5fa1 +").append(item.stats.defense).append(",\u751f\u547d +").append(item.stats.life).append(",\u786c\u76f4\u6297\u6027 +").append(item.stats.hardResist).append(",\u51fb\u9000\u6297\u6027 +").append(item.stats.knockResist).append(",\u6d6e\u7a7a\u6297\u6027 +").append(item.stats.floatResist).toString();
            break;

        case 3:
            // speed is appended shifted right by 7, which divides a non-negative value by 128 and
            // drops the remainder: a stored 640 shows as 5.
            item.text = (new StringBuffer()).append("\u9632\u5fa1 +").append(item.stats.defense).append(",\u95ea\u907f +").append(item.stats.evasion).append(",\u901f\u5ea6 +").append(item.stats.speed >> 7).toString();
            break;

        case 4:
            // Luck alone is shown for type 4.
            item.text = (new StringBuffer()).append("\u8fd0\u6c14 +").append(item.stats.luck).toString();
            break;
        }
        // displayName is rebuilt here for every item, with two trailing spaces that separate it
        // from the text appended after it.
        item.displayName = (new StringBuffer()).append(Game.itemName(item.id)).append("  ").toString();
        // baseText keeps the text before the name prefix is added, so it holds the bare stat line
        // or preset text.
        item.baseText = item.text;
        // Sellable items get the name followed directly by the text. Unsellable ones get the name,
        // a colon and a bracketed marker string, then the text. The condition reads sellable as
        // the id switch left it.
        if(item.sellable)
            item.text = (new StringBuffer()).append(item.displayName).append(item.text).toString();
        else
            item.text = (new StringBuffer()).append(item.displayName).append(":").append("[\u6b64\u7269\u54c1\u65e0\u6cd5\u51fa\u552e]").append(item.text).toString();
    }

    // A roll of 0-9 picks the rarity tier and narrows minRoll..maxRoll to that tier's part of the range.
    public static void rollStats(ItemStats stats)
    {
        // These three counters are cleared for every id, including ids with no case below, so
        // rolling an existing ItemStats again drops any value they held.
        stats.extraCount = 0;
        stats.slotBonus = 0;
        stats.altBonus = 0;
        // Each case assigns almost every stat field outright, so earlier values are overwritten.
        // attack is assigned only in cases 126, 127 and 172 to 177, so any other id keeps the
        // attack value already in the object.
        switch(stats.id)
        {
        // Ids 100 to 102 roll life through the tier table. After the roll, the bounds are set back
        // to 0, so the stored object keeps only the rolled life and the rarity.
        case 100:
            stats.category = 0;
            stats.frames = 1;
            stats.strength = 0;
            stats.vitality = 0;
            stats.agility = 0;
            stats.luck = 0;
            stats.speed = 0;
            stats.crit = 0;
            stats.accuracy = 0;
            stats.evasion = 0;
            stats.life = 0;
            stats.extraStat = 0;
            stats.hitBonus = 0;
            stats.hitLevel = 0;
            stats.hardHit = 0;
            stats.knockback = 0;
            stats.floating = 0;
            stats.hardResist = 1;
            stats.knockResist = 1;
            stats.floatResist = 3;
            stats.minRoll = 499;
            stats.maxRoll = 2699;
            stats.defense = 6;
            stats.spirit = 0;
            // Worked through for id 100 with bounds 499 and 2699, a span of 2200: roll 0 gives
            // 2479..2699 with rarity 3, rolls 1-2 give 2039..2632, rolls 3-5 give 1379..2302, and
            // rolls 6-9 give 499..1378 with rarity 0.
            switch(Game.randomRange(0, 9))
            {
            case 0:
                // The top tier keeps maxRoll and moves minRoll down by a tenth of the span.
                // Integer division truncates: span 2200 gives 220, so minRoll becomes 2479.
                stats.minRoll = stats.maxRoll - (stats.maxRoll - stats.minRoll) / 10;
                stats.maxRoll = stats.maxRoll;
                stats.rarity = 3;
                break;

            case 1:
            case 2:
                // The span is multiplied before it is divided, so 2200 * 3 / 10 gives 660 exactly.
                // That sets minRoll to 2039 before the next statement runs.
                stats.minRoll = stats.maxRoll - (stats.maxRoll - stats.minRoll) * 3 / 10;
                // minRoll has already been replaced, so maxRoll - minRoll here is the new span,
                // 2699 - 2039 = 660. 660 / 10 = 66, so maxRoll becomes 2699 - 66 - 1 = 2632.
                stats.maxRoll = (stats.maxRoll - (stats.maxRoll - stats.minRoll) / 10) - 1;
                stats.rarity = 2;
                break;

            case 3:
            case 4:
            case 5:
                // The same order applies: minRoll becomes 2699 - 1320 = 1379, then the next line
                // takes 1320 * 3 / 10 = 396 and sets maxRoll to 2302.
                stats.minRoll = stats.maxRoll - (stats.maxRoll - stats.minRoll) * 6 / 10;
                stats.maxRoll = (stats.maxRoll - (stats.maxRoll - stats.minRoll) * 3 / 10) - 1;
                stats.rarity = 1;
                break;

            case 6:
            case 7:
            case 8:
            case 9:
                stats.minRoll = stats.minRoll;
                // minRoll is left at its base value, so the span here is still the full 2200,
                // giving maxRoll 2699 - 1320 - 1 = 1378.
                stats.maxRoll = (stats.maxRoll - (stats.maxRoll - stats.minRoll) * 6 / 10) - 1;
                stats.rarity = 0;
                break;
            }
            // The roll uses the narrowed bounds of whichever tier was chosen.
            stats.life = Game.randomRange(stats.minRoll, stats.maxRoll);
            // Zeroing the bounds here means a later reader of minRoll and maxRoll on these ids
            // sees 0 rather than the tier range.
            stats.minRoll = 0;
            stats.maxRoll = 0;
            break;

        // Same tier table over 2699..8619, a span of 5920: roll 0 gives 8027..8619, rolls 1-2 give
        // 6843..8441, rolls 3-5 give 5067..7553, and rolls 6-9 give 2699..5066.
        case 101:
            stats.category = 1;
            stats.frames = 21;
            stats.strength = 0;
            stats.vitality = 0;
            stats.agility = 0;
            stats.luck = 0;
            stats.speed = 0;
            stats.crit = 0;
            stats.accuracy = 0;
            stats.evasion = 0;
            stats.life = 0;
            stats.extraStat = 0;
            stats.hitBonus = 0;
            stats.hitLevel = 0;
            stats.hardHit = 0;
            stats.knockback = 0;
            stats.floating = 0;
            stats.hardResist = 1;
            stats.knockResist = 1;
            stats.floatResist = 4;
            stats.minRoll = 2699;
            stats.maxRoll = 8619;
            stats.defense = 24;
            stats.spirit = 0;
            // Each armour case re-rolls its own tier here, so two items with the same id can land
            // in different rarities.
            switch(Game.randomRange(0, 9))
            {
            case 0:
                stats.minRoll = stats.maxRoll - (stats.maxRoll - stats.minRoll) / 10;
                stats.maxRoll = stats.maxRoll;
                stats.rarity = 3;
                break;

            case 1:
            case 2:
                stats.minRoll = stats.maxRoll - (stats.maxRoll - stats.minRoll) * 3 / 10;
                stats.maxRoll = (stats.maxRoll - (stats.maxRoll - stats.minRoll) / 10) - 1;
                stats.rarity = 2;
                break;

            case 3:
            case 4:
            case 5:
                stats.minRoll = stats.maxRoll - (stats.maxRoll - stats.minRoll) * 6 / 10;
                stats.maxRoll = (stats.maxRoll - (stats.maxRoll - stats.minRoll) * 3 / 10) - 1;
                stats.rarity = 1;
                break;

            case 6:
            case 7:
            case 8:
            case 9:
                stats.minRoll = stats.minRoll;
                stats.maxRoll = (stats.maxRoll - (stats.maxRoll - stats.minRoll) * 6 / 10) - 1;
                stats.rarity = 0;
                break;
            }
            stats.life = Game.randomRange(stats.minRoll, stats.maxRoll);
            stats.minRoll = 0;
            stats.maxRoll = 0;
            break;

        // Over 15739..23939, a span of 8200, roll 0 gives 23119..23939 and rolls 6-9 give
        // 15739..19018; defense is fixed at 39.
        case 102:
            stats.category = 2;
            stats.frames = 1;
            stats.strength = 0;
            stats.vitality = 0;
            stats.agility = 0;
            stats.luck = 0;
            stats.speed = 0;
            stats.crit = 0;
            stats.accuracy = 0;
            stats.evasion = 0;
            stats.life = 0;
            stats.extraStat = 0;
            stats.hitBonus = 0;
            stats.hitLevel = 0;
            stats.hardHit = 0;
            stats.knockback = 0;
            stats.floating = 0;
            stats.hardResist = 1;
            stats.knockResist = 1;
            stats.floatResist = 4;
            stats.minRoll = 15739;
            stats.maxRoll = 23939;
            stats.defense = 39;
            stats.spirit = 0;
            // The tier roll is independent of the earlier assignments, so only the life value and
            // rarity vary between two items with id 102.
            switch(Game.randomRange(0, 9))
            {
            case 0:
                stats.minRoll = stats.maxRoll - (stats.maxRoll - stats.minRoll) / 10;
                stats.maxRoll = stats.maxRoll;
                stats.rarity = 3;
                break;

            case 1:
            case 2:
                stats.minRoll = stats.maxRoll - (stats.maxRoll - stats.minRoll) * 3 / 10;
                stats.maxRoll = (stats.maxRoll - (stats.maxRoll - stats.minRoll) / 10) - 1;
                stats.rarity = 2;
                break;

            case 3:
            case 4:
            case 5:
                stats.minRoll = stats.maxRoll - (stats.maxRoll - stats.minRoll) * 6 / 10;
                stats.maxRoll = (stats.maxRoll - (stats.maxRoll - stats.minRoll) * 3 / 10) - 1;
                stats.rarity = 1;
                break;

            case 6:
            case 7:
            case 8:
            case 9:
                stats.minRoll = stats.minRoll;
                stats.maxRoll = (stats.maxRoll - (stats.maxRoll - stats.minRoll) * 6 / 10) - 1;
                stats.rarity = 0;
                break;
            }
            stats.life = Game.randomRange(stats.minRoll, stats.maxRoll);
            stats.minRoll = 0;
            stats.maxRoll = 0;
            break;

        // No tier roll here: defense comes straight from the fixed 20..46 bounds, spirit is fixed
        // at 671 and rarity is preset to 1, so the bounds stay 0 from the assignments above.
        case 103:
            stats.category = 3;
            stats.frames = 10;
            stats.strength = 0;
            stats.vitality = 0;
            stats.agility = 0;
            stats.luck = 0;
            stats.speed = 0;
            stats.crit = 0;
            stats.accuracy = 0;
            stats.evasion = 0;
            stats.life = 0;
            stats.extraStat = 0;
            stats.hitBonus = 0;
            stats.hitLevel = 0;
            stats.hardHit = 0;
            stats.knockback = 0;
            stats.floating = 0;
            stats.hardResist = 1;
            stats.knockResist = 1;
            stats.floatResist = 4;
            stats.minRoll = 0;
            stats.maxRoll = 0;
            // Defense is the only random value for id 103; every other field is constant.
            stats.defense = Game.randomRange(20, 46);
            stats.spirit = 671;
            stats.rarity = 1;
            break;

        // Ids 104 to 107 follow the id 103 pattern, with wider defense bounds and larger spirit.
        // Resists are hardResist 2, knockResist 3 and floatResist 5 to 7. Rarity is 2 for 104 and
        // 105 and 3 for 106 and 107.
        case 104:
            stats.category = 4;
            stats.frames = 1;
            stats.strength = 0;
            stats.vitality = 0;
            stats.agility = 0;
            stats.luck = 0;
            stats.speed = 0;
            stats.crit = 0;
            stats.accuracy = 0;
            stats.evasion = 0;
            stats.life = 0;
            stats.extraStat = 0;
            stats.hitBonus = 0;
            stats.hitLevel = 0;
            stats.hardHit = 0;
            stats.knockback = 0;
            stats.floating = 0;
            stats.hardResist = 2;
            stats.knockResist = 3;
            stats.floatResist = 5;
            stats.minRoll = 0;
            stats.maxRoll = 0;
            stats.defense = Game.randomRange(29, 63);
            stats.spirit = 933;
            stats.rarity = 2;
            break;

        case 105:
            stats.category = 5;
            stats.frames = 1;
            stats.strength = 0;
            stats.vitality = 0;
            stats.agility = 0;
            stats.luck = 0;
            stats.speed = 0;
            stats.crit = 0;
            stats.accuracy = 0;
            stats.evasion = 0;
            stats.life = 0;
            stats.extraStat = 0;
            stats.hitBonus = 0;
            stats.hitLevel = 0;
            stats.hardHit = 0;
            stats.knockback = 0;
            stats.floating = 0;
            stats.hardResist = 2;
            stats.knockResist = 3;
            stats.floatResist = 6;
            stats.minRoll = 0;
            stats.maxRoll = 0;
            stats.defense = Game.randomRange(42, 87);
            stats.spirit = 1297;
            stats.rarity = 2;
            break;

        case 106:
            stats.category = 6;
            stats.frames = 10;
            stats.strength = 0;
            stats.vitality = 0;
            stats.agility = 0;
            stats.luck = 0;
            stats.speed = 0;
            stats.crit = 0;
            stats.accuracy = 0;
            stats.evasion = 0;
            stats.life = 0;
            stats.extraStat = 0;
            stats.hitBonus = 0;
            stats.hitLevel = 0;
            stats.hardHit = 0;
            stats.knockback = 0;
            stats.floating = 0;
            stats.hardResist = 2;
            stats.knockResist = 3;
            stats.floatResist = 7;
            stats.minRoll = 0;
            stats.maxRoll = 0;
            stats.defense = Game.randomRange(61, 119);
            stats.spirit = 1803;
            stats.rarity = 3;
            break;

        case 107:
            stats.category = 7;
            stats.frames = 10;
            stats.strength = 0;
            stats.vitality = 0;
            stats.agility = 0;
            stats.luck = 0;
            stats.speed = 0;
            stats.crit = 0;
            stats.accuracy = 0;
            stats.evasion = 0;
            stats.life = 0;
            stats.extraStat = 0;
            stats.hitBonus = 0;
            stats.hitLevel = 0;
            stats.hardHit = 0;
            stats.knockback = 0;
            stats.floating = 0;
            stats.hardResist = 2;
            stats.knockResist = 3;
            stats.floatResist = 7;
            stats.minRoll = 0;
            stats.maxRoll = 0;
            stats.defense = Game.randomRange(89, 164);
            stats.spirit = 2506;
            stats.rarity = 3;
            break;

        // Ids 108 to 110 roll accuracy through the tier table, with all resists at 0. Over
        // 186..406, a span of 220, roll 0 gives 384..406, rolls 1-2 give 340..399, rolls 3-5 give
        // 274..366, and rolls 6-9 give 186..273.
        case 108:
            stats.category = 0;
            stats.frames = 1;
            stats.strength = 0;
            stats.vitality = 0;
            stats.agility = 0;
            stats.luck = 0;
            stats.speed = 0;
            stats.crit = 0;
            stats.accuracy = 0;
            stats.evasion = 0;
            stats.life = 0;
            stats.extraStat = 0;
            stats.hitBonus = 0;
            stats.hitLevel = 0;
            stats.hardHit = 0;
            stats.knockback = 0;
            stats.floating = 0;
            stats.hardResist = 0;
            stats.knockResist = 0;
            stats.floatResist = 0;
            stats.minRoll = 186;
            stats.maxRoll = 406;
            stats.defense = 2;
            stats.spirit = 0;
            // Ids 109 and 110 use the same table over 236..656 and 286..906; their top tiers are
            // 614..656 and 844..906.
            switch(Game.randomRange(0, 9))
            {
            case 0:
                stats.minRoll = stats.maxRoll - (stats.maxRoll - stats.minRoll) / 10;
                stats.maxRoll = stats.maxRoll;
                stats.rarity = 3;
                break;

            case 1:
            case 2:
                stats.minRoll = stats.maxRoll - (stats.maxRoll - stats.minRoll) * 3 / 10;
                stats.maxRoll = (stats.maxRoll - (stats.maxRoll - stats.minRoll) / 10) - 1;
                stats.rarity = 2;
                break;

            case 3:
            case 4:
            case 5:
                stats.minRoll = stats.maxRoll - (stats.maxRoll - stats.minRoll) * 6 / 10;
                stats.maxRoll = (stats.maxRoll - (stats.maxRoll - stats.minRoll) * 3 / 10) - 1;
                stats.rarity = 1;
                break;

            case 6:
            case 7:
            case 8:
            case 9:
                stats.minRoll = stats.minRoll;
                stats.maxRoll = (stats.maxRoll - (stats.maxRoll - stats.minRoll) * 6 / 10) - 1;
                stats.rarity = 0;
                break;
            }
            // accuracy holds the roll for these ids, which is the value the type 1 text in
            // setupItem shows after defense.
            stats.accuracy = Game.randomRange(stats.minRoll, stats.maxRoll);
            stats.minRoll = 0;
            stats.maxRoll = 0;
            break;

        case 109:
            stats.category = 1;
            stats.frames = 21;
            stats.strength = 0;
            stats.vitality = 0;
            stats.agility = 0;
            stats.luck = 0;
            stats.speed = 0;
            stats.crit = 0;
            stats.accuracy = 0;
            stats.evasion = 0;
            stats.life = 0;
            stats.extraStat = 0;
            stats.hitBonus = 0;
            stats.hitLevel = 0;
            stats.hardHit = 0;
            stats.knockback = 0;
            stats.floating = 0;
            stats.hardResist = 0;
            stats.knockResist = 0;
            stats.floatResist = 0;
            stats.minRoll = 236;
            stats.maxRoll = 656;
            stats.defense = 8;
            stats.spirit = 0;
            switch(Game.randomRange(0, 9))
            {
            case 0:
                stats.minRoll = stats.maxRoll - (stats.maxRoll - stats.minRoll) / 10;
                stats.maxRoll = stats.maxRoll;
                stats.rarity = 3;
                break;

            case 1:
            case 2:
                stats.minRoll = stats.maxRoll - (stats.maxRoll - stats.minRoll) * 3 / 10;
                stats.maxRoll = (stats.maxRoll - (stats.maxRoll - stats.minRoll) / 10) - 1;
                stats.rarity = 2;
                break;

            case 3:
            case 4:
            case 5:
                stats.minRoll = stats.maxRoll - (stats.maxRoll - stats.minRoll) * 6 / 10;
                stats.maxRoll = (stats.maxRoll - (stats.maxRoll - stats.minRoll) * 3 / 10) - 1;
                stats.rarity = 1;
                break;

            case 6:
            case 7:
            case 8:
            case 9:
                stats.minRoll = stats.minRoll;
                stats.maxRoll = (stats.maxRoll - (stats.maxRoll - stats.minRoll) * 6 / 10) - 1;
                stats.rarity = 0;
                break;
            }
            stats.accuracy = Game.randomRange(stats.minRoll, stats.maxRoll);
            stats.minRoll = 0;
            stats.maxRoll = 0;
            break;

        case 110:
            stats.category = 2;
            stats.frames = 1;
            stats.strength = 0;
            stats.vitality = 0;
            stats.agility = 0;
            stats.luck = 0;
            stats.speed = 0;
            stats.crit = 0;
            stats.accuracy = 0;
            stats.evasion = 0;
            stats.life = 0;
            stats.extraStat = 0;
            stats.hitBonus = 0;
            stats.hitLevel = 0;
            stats.hardHit = 0;
            stats.knockback = 0;
            stats.floating = 0;
            stats.hardResist = 0;
            stats.knockResist = 0;
            stats.floatResist = 0;
            stats.minRoll = 286;
            stats.maxRoll = 906;
            stats.defense = 13;
            stats.spirit = 0;
            switch(Game.randomRange(0, 9))
            {
            case 0:
                stats.minRoll = stats.maxRoll - (stats.maxRoll - stats.minRoll) / 10;
                stats.maxRoll = stats.maxRoll;
                stats.rarity = 3;
                break;

            case 1:
            case 2:
                stats.minRoll = stats.maxRoll - (stats.maxRoll - stats.minRoll) * 3 / 10;
                stats.maxRoll = (stats.maxRoll - (stats.maxRoll - stats.minRoll) / 10) - 1;
                stats.rarity = 2;
                break;

            case 3:
            case 4:
            case 5:
                stats.minRoll = stats.maxRoll - (stats.maxRoll - stats.minRoll) * 6 / 10;
                stats.maxRoll = (stats.maxRoll - (stats.maxRoll - stats.minRoll) * 3 / 10) - 1;
                stats.rarity = 1;
                break;

            case 6:
            case 7:
            case 8:
            case 9:
                stats.minRoll = stats.minRoll;
                stats.maxRoll = (stats.maxRoll - (stats.maxRoll - stats.minRoll) * 6 / 10) - 1;
                stats.rarity = 0;
                break;
            }
            stats.accuracy = Game.randomRange(stats.minRoll, stats.maxRoll);
            stats.minRoll = 0;
            stats.maxRoll = 0;
            break;

        // Ids 111 to 115 swap the pattern: accuracy is a fixed 398, 422, 447, 474 or 502, and
        // defense is rolled directly with a preset rarity.
        case 111:
            stats.category = 3;
            stats.frames = 10;
            stats.strength = 0;
            stats.vitality = 0;
            stats.agility = 0;
            stats.luck = 0;
            stats.speed = 0;
            stats.crit = 0;
            // This fixed accuracy is printed by the type 1 line in setupItem alongside the rolled
            // defense.
            stats.accuracy = 398;
            stats.evasion = 0;
            stats.life = 0;
            stats.extraStat = 0;
            stats.hitBonus = 0;
            stats.hitLevel = 0;
            stats.hardHit = 0;
            stats.knockback = 0;
            stats.floating = 0;
            stats.hardResist = 0;
            stats.knockResist = 0;
            stats.floatResist = 0;
            stats.minRoll = 0;
            stats.maxRoll = 0;
            // Defense bounds for ids 111 to 115 widen from 13..31 to 59..109 as the id rises.
            stats.defense = Game.randomRange(13, 31);
            stats.spirit = 0;
            stats.rarity = 1;
            break;

        case 112:
            stats.category = 4;
            stats.frames = 1;
            stats.strength = 0;
            stats.vitality = 0;
            stats.agility = 0;
            stats.luck = 0;
            stats.speed = 0;
            stats.crit = 0;
            stats.accuracy = 422;
            stats.evasion = 0;
            stats.life = 0;
            stats.extraStat = 0;
            stats.hitBonus = 0;
            stats.hitLevel = 0;
            stats.hardHit = 0;
            stats.knockback = 0;
            stats.floating = 0;
            stats.hardResist = 0;
            stats.knockResist = 0;
            stats.floatResist = 0;
            stats.minRoll = 0;
            stats.maxRoll = 0;
            stats.defense = Game.randomRange(19, 42);
            stats.spirit = 0;
            stats.rarity = 2;
            break;

        case 113:
            stats.category = 5;
            stats.frames = 1;
            stats.strength = 0;
            stats.vitality = 0;
            stats.agility = 0;
            stats.luck = 0;
            stats.speed = 0;
            stats.crit = 0;
            stats.accuracy = 447;
            stats.evasion = 0;
            stats.life = 0;
            stats.extraStat = 0;
            stats.hitBonus = 0;
            stats.hitLevel = 0;
            stats.hardHit = 0;
            stats.knockback = 0;
            stats.floating = 0;
            stats.hardResist = 0;
            stats.knockResist = 0;
            stats.floatResist = 0;
            stats.minRoll = 0;
            stats.maxRoll = 0;
            stats.defense = Game.randomRange(28, 58);
            stats.spirit = 0;
            stats.rarity = 2;
            break;

        case 114:
            stats.category = 6;
            stats.frames = 10;
            stats.strength = 0;
            stats.vitality = 0;
            stats.agility = 0;
            stats.luck = 0;
            stats.speed = 0;
            stats.crit = 0;
            stats.accuracy = 474;
            stats.evasion = 0;
            stats.life = 0;
            stats.extraStat = 0;
            stats.hitBonus = 0;
            stats.hitLevel = 0;
            stats.hardHit = 0;
            stats.knockback = 0;
            stats.floating = 0;
            stats.hardResist = 0;
            stats.knockResist = 0;
            stats.floatResist = 0;
            stats.minRoll = 0;
            stats.maxRoll = 0;
            stats.defense = Game.randomRange(41, 80);
            stats.spirit = 0;
            stats.rarity = 3;
            break;

        case 115:
            stats.category = 7;
            stats.frames = 10;
            stats.strength = 0;
            stats.vitality = 0;
            stats.agility = 0;
            stats.luck = 0;
            stats.speed = 0;
            stats.crit = 0;
            stats.accuracy = 502;
            stats.evasion = 0;
            stats.life = 0;
            stats.extraStat = 0;
            stats.hitBonus = 0;
            stats.hitLevel = 0;
            stats.hardHit = 0;
            stats.knockback = 0;
            stats.floating = 0;
            stats.hardResist = 0;
            stats.knockResist = 0;
            stats.floatResist = 0;
            stats.minRoll = 0;
            stats.maxRoll = 0;
            stats.defense = Game.randomRange(59, 109);
            stats.spirit = 0;
            stats.rarity = 3;
            break;

        // Ids 116 to 118 roll evasion through the tier table and draw speed separately. Over
        // 343..563, a span of 220, roll 0 gives 541..563 and rolls 6-9 give 343..430.
        case 116:
            stats.category = 0;
            stats.frames = 1;
            stats.strength = 0;
            stats.vitality = 0;
            stats.agility = 0;
            stats.luck = 0;
            // speed is drawn before the tier roll and does not depend on it; the type 3 text shows
            // it shifted right by 7.
            stats.speed = Game.random(4);
            stats.crit = 0;
            stats.accuracy = 0;
            stats.evasion = 0;
            stats.life = 0;
            stats.extraStat = 0;
            stats.hitBonus = 0;
            stats.hitLevel = 0;
            stats.hardHit = 0;
            stats.knockback = 0;
            stats.floating = 0;
            stats.hardResist = 0;
            stats.knockResist = 0;
            stats.floatResist = 0;
            stats.minRoll = 343;
            stats.maxRoll = 563;
            stats.defense = 4;
            stats.spirit = 0;
            // For ids 117 and 118, the top tiers over 474..894 and 605..1225 are 852..894 and
            // 1163..1225.
            switch(Game.randomRange(0, 9))
            {
            case 0:
                stats.minRoll = stats.maxRoll - (stats.maxRoll - stats.minRoll) / 10;
                stats.maxRoll = stats.maxRoll;
                stats.rarity = 3;
                break;

            case 1:
            case 2:
                stats.minRoll = stats.maxRoll - (stats.maxRoll - stats.minRoll) * 3 / 10;
                stats.maxRoll = (stats.maxRoll - (stats.maxRoll - stats.minRoll) / 10) - 1;
                stats.rarity = 2;
                break;

            case 3:
            case 4:
            case 5:
                stats.minRoll = stats.maxRoll - (stats.maxRoll - stats.minRoll) * 6 / 10;
                stats.maxRoll = (stats.maxRoll - (stats.maxRoll - stats.minRoll) * 3 / 10) - 1;
                stats.rarity = 1;
                break;

            case 6:
            case 7:
            case 8:
            case 9:
                stats.minRoll = stats.minRoll;
                stats.maxRoll = (stats.maxRoll - (stats.maxRoll - stats.minRoll) * 6 / 10) - 1;
                stats.rarity = 0;
                break;
            }
            // evasion takes the roll and the bounds are zeroed, as in the life and accuracy cases.
            stats.evasion = Game.randomRange(stats.minRoll, stats.maxRoll);
            stats.minRoll = 0;
            stats.maxRoll = 0;
            break;

        case 117:
            stats.category = 1;
            stats.frames = 21;
            stats.strength = 0;
            stats.vitality = 0;
            stats.agility = 0;
            stats.luck = 0;
            stats.speed = Game.random(4);
            stats.crit = 0;
            stats.accuracy = 0;
            stats.evasion = 0;
            stats.life = 0;
            stats.extraStat = 0;
            stats.hitBonus = 0;
            stats.hitLevel = 0;
            stats.hardHit = 0;
            stats.knockback = 0;
            stats.floating = 0;
            stats.hardResist = 0;
            stats.knockResist = 0;
            stats.floatResist = 0;
            stats.minRoll = 474;
            stats.maxRoll = 894;
            stats.defense = 16;
            stats.spirit = 0;
            switch(Game.randomRange(0, 9))
            {
            case 0:
                stats.minRoll = stats.maxRoll - (stats.maxRoll - stats.minRoll) / 10;
                stats.maxRoll = stats.maxRoll;
                stats.rarity = 3;
                break;

            case 1:
            case 2:
                stats.minRoll = stats.maxRoll - (stats.maxRoll - stats.minRoll) * 3 / 10;
                stats.maxRoll = (stats.maxRoll - (stats.maxRoll - stats.minRoll) / 10) - 1;
                stats.rarity = 2;
                break;

            case 3:
            case 4:
            case 5:
                stats.minRoll = stats.maxRoll - (stats.maxRoll - stats.minRoll) * 6 / 10;
                stats.maxRoll = (stats.maxRoll - (stats.maxRoll - stats.minRoll) * 3 / 10) - 1;
                stats.rarity = 1;
                break;

            case 6:
            case 7:
            case 8:
            case 9:
                stats.minRoll = stats.minRoll;
                stats.maxRoll = (stats.maxRoll - (stats.maxRoll - stats.minRoll) * 6 / 10) - 1;
                stats.rarity = 0;
                break;
            }
            stats.evasion = Game.randomRange(stats.minRoll, stats.maxRoll);
            stats.minRoll = 0;
            stats.maxRoll = 0;
            break;

        case 118:
            stats.category = 2;
            stats.frames = 1;
            stats.strength = 0;
            stats.vitality = 0;
            stats.agility = 0;
            stats.luck = 0;
            stats.speed = Game.random(4);
            stats.crit = 0;
            stats.accuracy = 0;
            stats.evasion = 0;
            stats.life = 0;
            stats.extraStat = 0;
            stats.hitBonus = 0;
            stats.hitLevel = 0;
            stats.hardHit = 0;
            stats.knockback = 0;
            stats.floating = 0;
            stats.hardResist = 0;
            stats.knockResist = 0;
            stats.floatResist = 0;
            stats.minRoll = 605;
            stats.maxRoll = 1225;
            stats.defense = 26;
            stats.spirit = 0;
            switch(Game.randomRange(0, 9))
            {
            case 0:
                stats.minRoll = stats.maxRoll - (stats.maxRoll - stats.minRoll) / 10;
                stats.maxRoll = stats.maxRoll;
                stats.rarity = 3;
                break;

            case 1:
            case 2:
                stats.minRoll = stats.maxRoll - (stats.maxRoll - stats.minRoll) * 3 / 10;
                stats.maxRoll = (stats.maxRoll - (stats.maxRoll - stats.minRoll) / 10) - 1;
                stats.rarity = 2;
                break;

            case 3:
            case 4:
            case 5:
                stats.minRoll = stats.maxRoll - (stats.maxRoll - stats.minRoll) * 6 / 10;
                stats.maxRoll = (stats.maxRoll - (stats.maxRoll - stats.minRoll) * 3 / 10) - 1;
                stats.rarity = 1;
                break;

            case 6:
            case 7:
            case 8:
            case 9:
                stats.minRoll = stats.minRoll;
                stats.maxRoll = (stats.maxRoll - (stats.maxRoll - stats.minRoll) * 6 / 10) - 1;
                stats.rarity = 0;
                break;
            }
            stats.evasion = Game.randomRange(stats.minRoll, stats.maxRoll);
            stats.minRoll = 0;
            stats.maxRoll = 0;
            break;

        // Ids 119 to 123 fix evasion at 133, 176, 199, 225 or 254 and roll defense directly. Id
        // 119 is the only case with frames 15.
        case 119:
            stats.category = 3;
            stats.frames = 15;
            stats.strength = 0;
            stats.vitality = 0;
            stats.agility = 0;
            stats.luck = 0;
            stats.speed = Game.random(4);
            stats.crit = 0;
            stats.accuracy = 0;
            // From id 120 onward, speed is drawn with Game.random(5) instead of Game.random(4).
            stats.evasion = 133;
            stats.life = 0;
            stats.extraStat = 0;
            stats.hitBonus = 0;
            stats.hitLevel = 0;
            stats.hardHit = 0;
            stats.knockback = 0;
            stats.floating = 0;
            stats.hardResist = 0;
            stats.knockResist = 0;
            stats.floatResist = 0;
            stats.minRoll = 0;
            stats.maxRoll = 0;
            stats.defense = Game.randomRange(6, 16);
            stats.spirit = 0;
            stats.rarity = 1;
            break;

        // Rarity here is preset, 2 for ids 120 and 121 and 3 for 122 and 123, rather than
        // tier-rolled.
        case 120:
            stats.category = 4;
            stats.frames = 1;
            stats.strength = 0;
            stats.vitality = 0;
            stats.agility = 0;
            stats.luck = 0;
            stats.speed = Game.random(5);
            stats.crit = 0;
            stats.accuracy = 0;
            stats.evasion = 176;
            stats.life = 0;
            stats.extraStat = 0;
            stats.hitBonus = 0;
            stats.hitLevel = 0;
            stats.hardHit = 0;
            stats.knockback = 0;
            stats.floating = 0;
            stats.hardResist = 0;
            stats.knockResist = 0;
            stats.floatResist = 0;
            stats.minRoll = 0;
            stats.maxRoll = 0;
            stats.defense = Game.randomRange(9, 22);
            stats.spirit = 0;
            stats.rarity = 2;
            break;

        case 121:
            stats.category = 5;
            stats.frames = 1;
            stats.strength = 0;
            stats.vitality = 0;
            stats.agility = 0;
            stats.luck = 0;
            stats.speed = Game.random(5);
            stats.crit = 0;
            stats.accuracy = 0;
            stats.evasion = 199;
            stats.life = 0;
            stats.extraStat = 0;
            stats.hitBonus = 0;
            stats.hitLevel = 0;
            stats.hardHit = 0;
            stats.knockback = 0;
            stats.floating = 0;
            stats.hardResist = 0;
            stats.knockResist = 0;
            stats.floatResist = 0;
            stats.minRoll = 0;
            stats.maxRoll = 0;
            stats.defense = Game.randomRange(14, 29);
            stats.spirit = 0;
            stats.rarity = 2;
            break;

        case 122:
            stats.category = 6;
            stats.frames = 10;
            stats.strength = 0;
            stats.vitality = 0;
            stats.agility = 0;
            stats.luck = 0;
            stats.speed = Game.random(5);
            stats.crit = 0;
            stats.accuracy = 0;
            stats.evasion = 225;
            stats.life = 0;
            stats.extraStat = 0;
            stats.hitBonus = 0;
            stats.hitLevel = 0;
            stats.hardHit = 0;
            stats.knockback = 0;
            stats.floating = 0;
            stats.hardResist = 0;
            stats.knockResist = 0;
            stats.floatResist = 0;
            stats.minRoll = 0;
            stats.maxRoll = 0;
            stats.defense = Game.randomRange(21, 39);
            stats.spirit = 0;
            stats.rarity = 3;
            break;

        case 123:
            stats.category = 7;
            stats.frames = 10;
            stats.strength = 0;
            stats.vitality = 0;
            stats.agility = 0;
            stats.luck = 0;
            stats.speed = Game.random(5);
            stats.crit = 0;
            stats.accuracy = 0;
            stats.evasion = 254;
            stats.life = 0;
            stats.extraStat = 0;
            stats.hitBonus = 0;
            stats.hitLevel = 0;
            stats.hardHit = 0;
            stats.knockback = 0;
            stats.floating = 0;
            stats.hardResist = 0;
            stats.knockResist = 0;
            stats.floatResist = 0;
            stats.minRoll = 0;
            stats.maxRoll = 0;
            stats.defense = Game.randomRange(31, 53);
            stats.spirit = 0;
            stats.rarity = 3;
            break;

        // Weapon tier roll into attack over 493..1313, a span of 820: roll 0 gives 1231..1313 and
        // rolls 6-9 give 493..820. Unlike the armour cases, the narrowed minRoll and maxRoll stay
        // in the object after the roll.
        case 126:
            stats.category = 0;
            stats.frames = 11;
            stats.strength = 0;
            stats.vitality = 0;
            stats.agility = 0;
            stats.luck = 0;
            stats.speed = 0;
            stats.crit = 63;
            stats.accuracy = 0;
            stats.evasion = 0;
            stats.defense = 0;
            stats.life = 0;
            stats.extraStat = 0;
            stats.hitBonus = 13;
            stats.hitLevel = 5;
            stats.hardHit = 20;
            stats.knockback = 7;
            stats.floating = 49;
            stats.hardResist = 0;
            stats.knockResist = 0;
            stats.floatResist = 0;
            stats.minRoll = 493;
            stats.maxRoll = 1313;
            stats.spirit = 3000;
            // Spirit 3000 is set before the roll, so spiritTotal at the end copies 3000 whatever
            // tier comes up.
            switch(Game.randomRange(0, 9))
            {
            case 0:
                stats.minRoll = stats.maxRoll - (stats.maxRoll - stats.minRoll) / 10;
                stats.maxRoll = stats.maxRoll;
                stats.rarity = 3;
                break;

            case 1:
            case 2:
                stats.minRoll = stats.maxRoll - (stats.maxRoll - stats.minRoll) * 3 / 10;
                stats.maxRoll = (stats.maxRoll - (stats.maxRoll - stats.minRoll) / 10) - 1;
                stats.rarity = 2;
                break;

            case 3:
            case 4:
            case 5:
                stats.minRoll = stats.maxRoll - (stats.maxRoll - stats.minRoll) * 6 / 10;
                stats.maxRoll = (stats.maxRoll - (stats.maxRoll - stats.minRoll) * 3 / 10) - 1;
                stats.rarity = 1;
                break;

            case 6:
            case 7:
            case 8:
            case 9:
                stats.minRoll = stats.minRoll;
                stats.maxRoll = (stats.maxRoll - (stats.maxRoll - stats.minRoll) * 6 / 10) - 1;
                stats.rarity = 0;
                break;
            }
            // attack is the only value the tier decides; crit, hitBonus and the hit effect fields
            // are fixed above.
            stats.attack = Game.randomRange(stats.minRoll, stats.maxRoll);
            break;

        // Same attack range as id 126, with crit 102, spirit 7440, and the lower hitBonus 10,
        // hitLevel 4, hardHit 15 and knockback 5.
        case 127:
            stats.category = 0;
            stats.frames = 1;
            stats.strength = 0;
            stats.vitality = 0;
            stats.agility = 0;
            stats.luck = 0;
            stats.speed = 0;
            stats.crit = 102;
            stats.accuracy = 0;
            stats.evasion = 0;
            stats.defense = 0;
            stats.life = 0;
            stats.extraStat = 0;
            stats.hitBonus = 10;
            stats.hitLevel = 4;
            stats.hardHit = 15;
            stats.knockback = 5;
            stats.floating = 49;
            stats.hardResist = 0;
            stats.knockResist = 0;
            stats.floatResist = 0;
            stats.minRoll = 493;
            stats.maxRoll = 1313;
            stats.spirit = 7440;
            switch(Game.randomRange(0, 9))
            {
            case 0:
                stats.minRoll = stats.maxRoll - (stats.maxRoll - stats.minRoll) / 10;
                stats.maxRoll = stats.maxRoll;
                stats.rarity = 3;
                break;

            case 1:
            case 2:
                stats.minRoll = stats.maxRoll - (stats.maxRoll - stats.minRoll) * 3 / 10;
                stats.maxRoll = (stats.maxRoll - (stats.maxRoll - stats.minRoll) / 10) - 1;
                stats.rarity = 2;
                break;

            case 3:
            case 4:
            case 5:
                stats.minRoll = stats.maxRoll - (stats.maxRoll - stats.minRoll) * 6 / 10;
                stats.maxRoll = (stats.maxRoll - (stats.maxRoll - stats.minRoll) * 3 / 10) - 1;
                stats.rarity = 1;
                break;

            case 6:
            case 7:
            case 8:
            case 9:
                stats.minRoll = stats.minRoll;
                stats.maxRoll = (stats.maxRoll - (stats.maxRoll - stats.minRoll) * 6 / 10) - 1;
                stats.rarity = 0;
                break;
            }
            stats.attack = Game.randomRange(stats.minRoll, stats.maxRoll);
            break;

        // Ids 149 to 151 take fixed values only, with no random call. They are the only cases with
        // category 14, and each has rarity 3.
        case 149:
            // The three fixed sets differ mainly in life and spirit: 387 and 581, 1143 and 387,
            // 581 and 1143.
            stats.category = 14;
            stats.frames = 1;
            stats.strength = 0;
            stats.vitality = 0;
            stats.agility = 0;
            stats.luck = 0;
            stats.speed = 0;
            stats.crit = 118;
            stats.accuracy = 75;
            stats.evasion = 46;
            stats.life = 387;
            stats.extraStat = 0;
            stats.hitBonus = 0;
            stats.hitLevel = 0;
            stats.hardHit = 0;
            stats.knockback = 0;
            stats.floating = 0;
            stats.hardResist = 0;
            stats.knockResist = 0;
            stats.floatResist = 0;
            stats.minRoll = 0;
            stats.maxRoll = 0;
            stats.defense = 51;
            stats.spirit = 581;
            stats.rarity = 3;
            break;

        case 150:
            stats.category = 14;
            stats.frames = 1;
            stats.strength = 0;
            stats.vitality = 0;
            stats.agility = 0;
            stats.luck = 0;
            stats.speed = 0;
            stats.crit = 59;
            stats.accuracy = 205;
            stats.evasion = 37;
            stats.life = 1143;
            stats.extraStat = 0;
            stats.hitBonus = 0;
            stats.hitLevel = 0;
            stats.hardHit = 0;
            stats.knockback = 0;
            stats.floating = 0;
            stats.hardResist = 0;
            stats.knockResist = 0;
            stats.floatResist = 0;
            stats.minRoll = 0;
            stats.maxRoll = 0;
            stats.defense = 26;
            stats.spirit = 387;
            stats.rarity = 3;
            break;

        case 151:
            stats.category = 14;
            stats.frames = 1;
            stats.strength = 0;
            stats.vitality = 0;
            stats.agility = 0;
            stats.luck = 0;
            stats.speed = 0;
            stats.crit = 33;
            stats.accuracy = 103;
            stats.evasion = 73;
            stats.life = 581;
            stats.extraStat = 0;
            stats.hitBonus = 0;
            stats.hitLevel = 0;
            stats.hardHit = 0;
            stats.knockback = 0;
            stats.floating = 0;
            stats.hardResist = 0;
            stats.knockResist = 0;
            stats.floatResist = 0;
            stats.minRoll = 0;
            stats.maxRoll = 0;
            stats.defense = 23;
            stats.spirit = 1143;
            stats.rarity = 3;
            break;

        // Over 573..1593, a span of 1020, roll 0 gives 1491..1593 and rolls 6-9 give 573..980.
        // frames 41 occurs in this case only.
        case 172:
            stats.category = 1;
            stats.frames = 41;
            stats.strength = 0;
            stats.vitality = 0;
            stats.agility = 0;
            stats.luck = 0;
            stats.speed = 0;
            stats.crit = 123;
            stats.accuracy = 0;
            stats.evasion = 0;
            stats.defense = 0;
            stats.life = 0;
            stats.extraStat = 0;
            stats.hitBonus = 10;
            stats.hitLevel = 4;
            stats.hardHit = 15;
            stats.knockback = 5;
            stats.floating = 49;
            stats.hardResist = 0;
            stats.knockResist = 0;
            stats.floatResist = 0;
            stats.minRoll = 573;
            stats.maxRoll = 1593;
            stats.spirit = 9660;
            // The narrowed bounds are left in place after the attack roll, as in the other tiered
            // weapon cases.
            switch(Game.randomRange(0, 9))
            {
            case 0:
                stats.minRoll = stats.maxRoll - (stats.maxRoll - stats.minRoll) / 10;
                stats.maxRoll = stats.maxRoll;
                stats.rarity = 3;
                break;

            case 1:
            case 2:
                stats.minRoll = stats.maxRoll - (stats.maxRoll - stats.minRoll) * 3 / 10;
                stats.maxRoll = (stats.maxRoll - (stats.maxRoll - stats.minRoll) / 10) - 1;
                stats.rarity = 2;
                break;

            case 3:
            case 4:
            case 5:
                stats.minRoll = stats.maxRoll - (stats.maxRoll - stats.minRoll) * 6 / 10;
                stats.maxRoll = (stats.maxRoll - (stats.maxRoll - stats.minRoll) * 3 / 10) - 1;
                stats.rarity = 1;
                break;

            case 6:
            case 7:
            case 8:
            case 9:
                stats.minRoll = stats.minRoll;
                stats.maxRoll = (stats.maxRoll - (stats.maxRoll - stats.minRoll) * 6 / 10) - 1;
                stats.rarity = 0;
                break;
            }
            stats.attack = Game.randomRange(stats.minRoll, stats.maxRoll);
            break;

        // Over 1000..1873, a span of 873, roll 0 gives 1786..1873. Rolls 1-2 give 1612..1846,
        // because 873 * 3 / 10 truncates to 261 and then 261 / 10 to 26.
        case 173:
            stats.category = 2;
            stats.frames = 1;
            stats.strength = 0;
            stats.vitality = 0;
            stats.agility = 0;
            stats.luck = 0;
            stats.speed = 0;
            stats.crit = 141;
            stats.accuracy = 0;
            stats.evasion = 0;
            stats.defense = 0;
            stats.life = 0;
            stats.extraStat = 0;
            stats.hitBonus = 10;
            stats.hitLevel = 4;
            stats.hardHit = 15;
            stats.knockback = 5;
            stats.floating = 49;
            stats.hardResist = 0;
            stats.knockResist = 0;
            stats.floatResist = 0;
            stats.minRoll = 1000;
            stats.maxRoll = 1873;
            stats.spirit = 11880;
            // Spirit 11880 is the largest value set in this method.
            switch(Game.randomRange(0, 9))
            {
            case 0:
                stats.minRoll = stats.maxRoll - (stats.maxRoll - stats.minRoll) / 10;
                stats.maxRoll = stats.maxRoll;
                stats.rarity = 3;
                break;

            case 1:
            case 2:
                stats.minRoll = stats.maxRoll - (stats.maxRoll - stats.minRoll) * 3 / 10;
                stats.maxRoll = (stats.maxRoll - (stats.maxRoll - stats.minRoll) / 10) - 1;
                stats.rarity = 2;
                break;

            case 3:
            case 4:
            case 5:
                stats.minRoll = stats.maxRoll - (stats.maxRoll - stats.minRoll) * 6 / 10;
                stats.maxRoll = (stats.maxRoll - (stats.maxRoll - stats.minRoll) * 3 / 10) - 1;
                stats.rarity = 1;
                break;

            case 6:
            case 7:
            case 8:
            case 9:
                stats.minRoll = stats.minRoll;
                stats.maxRoll = (stats.maxRoll - (stats.maxRoll - stats.minRoll) * 6 / 10) - 1;
                stats.rarity = 0;
                break;
            }
            stats.attack = Game.randomRange(stats.minRoll, stats.maxRoll);
            break;

        // No tier roll: attack draws directly from 751..1412, the bounds keep those values, and
        // rarity is preset to 3.
        case 174:
            stats.category = 1;
            stats.frames = 10;
            stats.strength = 0;
            stats.vitality = 0;
            stats.agility = 0;
            stats.luck = 0;
            stats.speed = 0;
            stats.crit = 215;
            stats.accuracy = 0;
            stats.evasion = 0;
            stats.defense = 0;
            stats.life = 0;
            stats.extraStat = 0;
            stats.hitBonus = 10;
            stats.hitLevel = 4;
            stats.hardHit = 15;
            stats.knockback = 5;
            stats.floating = 49;
            stats.hardResist = 0;
            stats.knockResist = 0;
            stats.floatResist = 0;
            stats.minRoll = 751;
            stats.maxRoll = 1412;
            // attack is read from minRoll and maxRoll just after they are set, so the order of
            // these three statements matters.
            stats.attack = Game.randomRange(stats.minRoll, stats.maxRoll);
            stats.spirit = 0;
            stats.rarity = 3;
            break;

        // Over 253..473, a span of 220, roll 0 gives 451..473 and rolls 6-9 give 253..340; hit
        // effect values match id 126.
        case 175:
            stats.category = 1;
            stats.frames = 1;
            stats.strength = 0;
            stats.vitality = 0;
            stats.agility = 0;
            stats.luck = 0;
            stats.speed = 0;
            stats.crit = 42;
            stats.accuracy = 0;
            stats.evasion = 0;
            stats.defense = 0;
            stats.life = 0;
            stats.extraStat = 0;
            stats.hitBonus = 13;
            stats.hitLevel = 5;
            stats.hardHit = 20;
            stats.knockback = 7;
            stats.floating = 49;
            stats.hardResist = 0;
            stats.knockResist = 0;
            stats.floatResist = 0;
            stats.minRoll = 253;
            stats.maxRoll = 473;
            stats.spirit = 780;
            // The same tier table applies, and its narrowed bounds remain in the object afterward.
            switch(Game.randomRange(0, 9))
            {
            case 0:
                stats.minRoll = stats.maxRoll - (stats.maxRoll - stats.minRoll) / 10;
                stats.maxRoll = stats.maxRoll;
                stats.rarity = 3;
                break;

            case 1:
            case 2:
                stats.minRoll = stats.maxRoll - (stats.maxRoll - stats.minRoll) * 3 / 10;
                stats.maxRoll = (stats.maxRoll - (stats.maxRoll - stats.minRoll) / 10) - 1;
                stats.rarity = 2;
                break;

            case 3:
            case 4:
            case 5:
                stats.minRoll = stats.maxRoll - (stats.maxRoll - stats.minRoll) * 6 / 10;
                stats.maxRoll = (stats.maxRoll - (stats.maxRoll - stats.minRoll) * 3 / 10) - 1;
                stats.rarity = 1;
                break;

            case 6:
            case 7:
            case 8:
            case 9:
                stats.minRoll = stats.minRoll;
                stats.maxRoll = (stats.maxRoll - (stats.maxRoll - stats.minRoll) * 6 / 10) - 1;
                stats.rarity = 0;
                break;
            }
            stats.attack = Game.randomRange(stats.minRoll, stats.maxRoll);
            break;

        // Over 413..1033, a span of 620, roll 0 gives 971..1033 and rolls 6-9 give 413..660.
        case 176:
            stats.category = 2;
            stats.frames = 21;
            stats.strength = 0;
            stats.vitality = 0;
            stats.agility = 0;
            stats.luck = 0;
            stats.speed = 0;
            stats.crit = 81;
            stats.accuracy = 0;
            stats.evasion = 0;
            stats.defense = 0;
            stats.life = 0;
            stats.extraStat = 0;
            stats.hitBonus = 13;
            stats.hitLevel = 5;
            stats.hardHit = 20;
            stats.knockback = 7;
            stats.floating = 49;
            stats.hardResist = 0;
            stats.knockResist = 0;
            stats.floatResist = 0;
            stats.minRoll = 413;
            stats.maxRoll = 1033;
            stats.spirit = 5220;
            // Rarity 0 to 3 comes from this roll, as in the other tiered cases.
            switch(Game.randomRange(0, 9))
            {
            case 0:
                stats.minRoll = stats.maxRoll - (stats.maxRoll - stats.minRoll) / 10;
                stats.maxRoll = stats.maxRoll;
                stats.rarity = 3;
                break;

            case 1:
            case 2:
                stats.minRoll = stats.maxRoll - (stats.maxRoll - stats.minRoll) * 3 / 10;
                stats.maxRoll = (stats.maxRoll - (stats.maxRoll - stats.minRoll) / 10) - 1;
                stats.rarity = 2;
                break;

            case 3:
            case 4:
            case 5:
                stats.minRoll = stats.maxRoll - (stats.maxRoll - stats.minRoll) * 6 / 10;
                stats.maxRoll = (stats.maxRoll - (stats.maxRoll - stats.minRoll) * 3 / 10) - 1;
                stats.rarity = 1;
                break;

            case 6:
            case 7:
            case 8:
            case 9:
                stats.minRoll = stats.minRoll;
                stats.maxRoll = (stats.maxRoll - (stats.maxRoll - stats.minRoll) * 6 / 10) - 1;
                stats.rarity = 0;
                break;
            }
            stats.attack = Game.randomRange(stats.minRoll, stats.maxRoll);
            break;

        // A direct attack roll between 10 and 20 with crit 252, the highest crit set in this
        // method.
        case 177:
            stats.category = 0;
            stats.frames = 10;
            stats.strength = 0;
            stats.vitality = 0;
            stats.agility = 0;
            stats.luck = 0;
            stats.speed = 0;
            stats.crit = 252;
            stats.accuracy = 0;
            stats.evasion = 0;
            stats.defense = 0;
            stats.life = 0;
            stats.extraStat = 0;
            stats.hitBonus = 13;
            stats.hitLevel = 5;
            stats.hardHit = 20;
            stats.knockback = 7;
            stats.floating = 49;
            stats.hardResist = 0;
            stats.knockResist = 0;
            stats.floatResist = 0;
            stats.minRoll = 10;
            stats.maxRoll = 20;
            // No tier step, so the bounds stay 10 and 20 and rarity is preset to 3.
            stats.attack = Game.randomRange(stats.minRoll, stats.maxRoll);
            stats.spirit = 0;
            stats.rarity = 3;
            break;
        }
        // spiritTotal copies spirit after the switch for every id, so ids with no case still get
        // whatever spirit the object already held.
        stats.spiritTotal = stats.spirit;
    }

    /**
     * Recomputes a combatant's derived figures. Each total starts from a static base value plus 1,
     * and equipped entries add to it. Fixed formulas turn the totals into fields, then buffs
     * modify them in Game.buffs order. Finally hp and attackPower are clamped and the achievement
     * thresholds are checked. initMonsterByType calls it for kind 99.
     */
    public static void refreshMonsterStats(Monster monster)
    {
        // speed is reset to heroLevel on every refresh, and scaleMonsterStats uses this value as
        // its growth step count.
        monster.speed = heroLevel;
        // Every accumulator starts at 1, so with nothing equipped each bonus still adds 1; for
        // example, defenseBonus 1 adds one point to gold.
        int strength = 1;
        int vitality = 1;
        int agility = 1;
        int weaponAttack = 1;
        int critBonus = 1;
        int defenseBonus = 1;
        int accuracyBonus = 1;
        int evasionBonus = 1;
        int hardResist = 1;
        int knockResist = 1;
        int floatResist = 1;
        int luck = 1;
        int lifeBonus = 1;
        int spiritBonus = 1;
        // When selectedPet is -1 this block is skipped. Otherwise six bonuses are reseeded as 1
        // plus a stat of the first item in that teamGrid slot. There is no null check, so that
        // slot's items[0] must exist whenever selectedPet is not -1.
        if(Game.selectedPet != -1)
        {
            // These assignments replace the starting 1s rather than add to them, and the loop
            // below then adds on top.
            lifeBonus = 1 + Game.petScreen.teamGrid.slots[Game.selectedPet].items[0].stats.life;
            spiritBonus = 1 + Game.petScreen.teamGrid.slots[Game.selectedPet].items[0].stats.spirit;
            defenseBonus = 1 + Game.petScreen.teamGrid.slots[Game.selectedPet].items[0].stats.defense;
            critBonus = 1 + Game.petScreen.teamGrid.slots[Game.selectedPet].items[0].stats.crit;
            accuracyBonus = 1 + Game.petScreen.teamGrid.slots[Game.selectedPet].items[0].stats.accuracy;
            evasionBonus = 1 + Game.petScreen.teamGrid.slots[Game.selectedPet].items[0].stats.evasion;
        }
        // Visits every petGrid slot up to getSlotCount. Each non-null entry adds thirteen stat
        // fields to the running totals.
        for(int slot = 0; slot < Game.petScreen.petGrid.getSlotCount(); slot++)
        {
            // Empty slots are skipped, so a gap in the grid contributes nothing rather than
            // failing.
            if(Game.petScreen.getPetAt(slot) == null)
                continue;
            strength += Game.petScreen.getPetAt(slot).stats.strength;
            vitality += Game.petScreen.getPetAt(slot).stats.vitality;
            agility += Game.petScreen.getPetAt(slot).stats.agility;
            critBonus += Game.petScreen.getPetAt(slot).stats.crit;
            defenseBonus += Game.petScreen.getPetAt(slot).stats.defense;
            accuracyBonus += Game.petScreen.getPetAt(slot).stats.accuracy;
            evasionBonus += Game.petScreen.getPetAt(slot).stats.evasion;
            hardResist += Game.petScreen.getPetAt(slot).stats.hardResist;
            knockResist += Game.petScreen.getPetAt(slot).stats.knockResist;
            floatResist += Game.petScreen.getPetAt(slot).stats.floatResist;
            luck += Game.petScreen.getPetAt(slot).stats.luck;
            lifeBonus += Game.petScreen.getPetAt(slot).stats.life;
            spiritBonus += Game.petScreen.getPetAt(slot).stats.spirit;
        }

        // Only slot 0 supplies weaponAttack, and it replaces the starting 1 instead of adding to
        // it; with slot 0 empty, weaponAttack stays 1.
        if(Game.petScreen.getPetAt(0) != null)
            weaponAttack = Game.petScreen.getPetAt(0).stats.attack;
        // The totals combine the static base values with the summed bonuses; for luck the same sum
        // is written again into monster.luck below.
        int totalStrength = baseStrength + strength;
        int totalVitality = baseVitality + vitality;
        int totalAgility = baseAgility + agility;
        int totalLuck = baseLuck + luck;
        // With the default static values and nothing equipped or selected: totalStrength is 40,
        // totalVitality 16, totalAgility 10 and totalLuck 1001. That gives level 121, range 81,
        // experience 13 + 1 = 14 and gold 16 / 7 + 1 = 3.
        monster.level = totalStrength * 3 + weaponAttack;
        monster.range = totalStrength * 2 + 1;
        monster.experience = totalStrength / 3 + critBonus;
        monster.gold = totalVitality / 7 + defenseBonus;
        if(Game.checkFlag())
        {
        }
        // Divisions happen before the additions. The default totals give kills 2002 + 25 + 1 + 750
        // = 2778.
        monster.kills = (totalLuck << 1) + (totalAgility * 1000) / 400 + accuracyBonus + 750;
        // Stamina with the defaults is (1001 >> 1) + 10000 / 260 + 1 = 500 + 38 + 1 = 539.
        monster.stamina = (totalLuck >> 1) + (totalAgility * 1000) / 260 + evasionBonus;
        // This is the same sum as totalLuck, 1001 with the defaults.
        monster.luck = baseLuck + luck;
        // The three resist sums pass straight into cooldownLimit, moveCounter and turnCounter;
        // with nothing equipped each is 1.
        monster.cooldownLimit = hardResist;
        monster.moveCounter = knockResist;
        monster.turnCounter = floatResist;
        // radius is re-drawn on every refresh, so repeated calls do not keep an earlier value.
        monster.radius = Game.random(12);
        // With the defaults, maxHp is 16 * 76 + 1 = 1217. It grows only with vitality and the life
        // bonuses.
        monster.maxHp = totalVitality * 76 + lifeBonus;
        // With the defaults, defense is 16 * 37 + 1 = 593, built from vitality and the spirit
        // bonuses.
        monster.defense = totalVitality * 37 + spiritBonus;
        // Buffs apply in array order, skipping null entries, and duplicates stack. Order matters:
        // gold 3 through kind 1 and then kind 3 ends at 0 + 100 = 100, but kind 3 and then kind 1
        // ends at 103 >> 2 = 25.
        for(int k = 0; k < Game.buffs.length; k++)
            if(Game.buffs[k] != null)
                switch(Game.buffs[k].kind)
                {
                case 1:
                    // Kind 1 doubles level, so two kind 1 buffs quadruple it.
                    monster.level <<= 1;
                    // gold >>= 2 quarters gold and drops the remainder, so 3 becomes 0; stamina is
                    // halved the same way.
                    monster.gold >>= 2;
                    monster.stamina >>= 1;
                    break;

                case 2:
                case 4:
                case 5:
                    // These kinds overwrite cooldownLimit with 127 rather than adding, so stacking
                    // them changes nothing further.
                    monster.cooldownLimit = 127;
                    break;

                case 3:
                    {
                        // Kind 3 lowers radius by a fresh Game.random(5) draw and adds a flat 100
                        // to gold.
                        monster.radius -= Game.random(5);
                        monster.gold += 100;
                        // Half the current maxHp is added to both maxHp and hp, so damage already
                        // taken carries over: maxHp 1217 with hp 1000 becomes 1825 and 1608.
                        int hpBonus = monster.maxHp >> 1;
                        monster.maxHp += hpBonus;
                        monster.hp += hpBonus;
                        break;
                    }
                }

        // hp is clamped after the buffs, since a maxHp lower than on the previous refresh can
        // leave hp above it.
        if(monster.hp > monster.maxHp)
            monster.hp = monster.maxHp;
        // attackPower may not exceed defense; for kind 99, initMonsterByType sets it equal to
        // defense right after this method returns.
        if(monster.attackPower > monster.defense)
            monster.attackPower = monster.defense;
        // Each threshold is checked only while its achievedFlags entry is false, so
        // unlockAchievement is skipped once the flag reads true. The thresholds are maxHp 30000,
        // defense 15000, level 3000, experience 1000, gold 500 and kills 2000.
        if(!Game.achievedFlags[2] && monster.maxHp >= 30000)
            Game.unlockAchievement((byte)2);
        if(!Game.achievedFlags[3] && monster.defense >= 15000)
            Game.unlockAchievement((byte)3);
        if(!Game.achievedFlags[4] && monster.level >= 3000)
            Game.unlockAchievement((byte)4);
        if(!Game.achievedFlags[5] && monster.experience >= 1000)
            Game.unlockAchievement((byte)5);
        if(!Game.achievedFlags[6] && monster.gold >= 500)
            Game.unlockAchievement((byte)6);
        if(!Game.achievedFlags[7] && monster.kills >= 2000)
            Game.unlockAchievement((byte)7);
    }

    // Stats are held scaled by 128 while the per-level growth is applied.
    private static void scaleMonsterStats(Monster monster)
    {
        // Fourteen fields are shifted. kills and spawnY are shifted but not grown in the loop, so
        // they come back unchanged. Example: cooldownLimit 1 becomes 128, and 5% steps move it
        // through 134, 140, 147 and so on, reaching 257 after fifteen steps, which shifts back to
        // 2; unscaled, 1 * 105 / 100 would stay 1.
        monster.maxHp <<= 7;
        monster.level <<= 7;
        monster.experience <<= 7;
        monster.gold <<= 7;
        monster.kills <<= 7;
        monster.stamina <<= 7;
        monster.cooldownLimit <<= 7;
        monster.moveCounter <<= 7;
        monster.turnCounter <<= 7;
        monster.evadeCount <<= 7;
        monster.dropChance <<= 7;
        monster.score <<= 7;
        monster.pushCount <<= 7;
        monster.spawnY <<= 7;

        // Only the listed kinds grow. Any other kind gets the shift up and back with no change in
        // between.
        switch(monster.kind)
        {
        case 4:
        case 5:
        case 6:
        case 7:
        case 8:
        case 9:
        case 14:
        case 15:
        case 16:
        case 17:
        case 19:
        case 20:
        case 21:
        case 22:
        case 23:
        case 24:
        case 25:
        case 26:
        case 27:
        case 28:
        case 29:
        case 30:
        case 32:
        case 33:
        case 34:
            // The loop runs speed - 1 times, so a speed of 1 or less means no growth and a speed
            // of 3 means two steps. For maxHp 2832: 362496 scaled, then 366120, then 369781, which
            // shifts back to 2888.
            for(byte step = 1; step < monster.speed; step++)
            {
                // Multiplying before dividing keeps the 1% step; dividing first would lose it for
                // any value under 100.
                monster.maxHp = (monster.maxHp * 101) / 100;
                monster.level = (monster.level * 101) / 100;
                monster.experience = (monster.experience * 101) / 100;
                monster.gold = (monster.gold * 101) / 100;
                monster.stamina = (monster.stamina * 101) / 100;
                // The per-step rates are 5% for cooldownLimit, 3.5% for moveCounter and 3.3% for
                // turnCounter.
                monster.cooldownLimit = (monster.cooldownLimit * 105) / 100;
                monster.moveCounter = (monster.moveCounter * 1035) / 1000;
                monster.turnCounter = (monster.turnCounter * 1033) / 1000;
                monster.radius = (monster.radius * 101) / 100;
                monster.evadeCount = (monster.evadeCount * 102) / 100;
                monster.dropChance = (monster.dropChance * 102) / 100;
                monster.score = (monster.score * 1015) / 1000;
                // pushCount shrinks 1.5% per step: kind 4's 10 becomes 1280 scaled, then 1260 and
                // 1241, and shifts back to 9 after two steps.
                monster.pushCount = (monster.pushCount * 985) / 1000;
            }

            break;
        }
        // The right shift drops the fraction gathered while scaled; 369781 >> 7 gives 2888.
        monster.maxHp >>= 7;
        monster.level >>= 7;
        monster.experience >>= 7;
        monster.gold >>= 7;
        monster.kills >>= 7;
        monster.stamina >>= 7;
        monster.cooldownLimit >>= 7;
        monster.moveCounter >>= 7;
        monster.turnCounter >>= 7;
        monster.evadeCount >>= 7;
        monster.dropChance >>= 7;
        monster.score >>= 7;
        monster.pushCount >>= 7;
        monster.spawnY >>= 7;
    }

    /**
     * Loads per-kind base values into a monster. Kinds 4 to 9, 14 to 17, 28 and 32 set base stats,
     * call scaleMonsterStats, and then fill hp. Kind 91 sets fixed values plus shared ActorMover
     * fields, and kind 99 derives its stats from refreshMonsterStats. Any other kind leaves the
     * monster untouched.
     */
    public static void initMonsterByType(Monster monster)
    {
        switch(monster.kind)
        {
        case 4:
        {
            // radius and cooldown are set before the stats; scaleMonsterStats grows radius too.
            monster.radius = Game.random(8);
            monster.cooldown = 45;
            monster.maxHp = 2832;
            monster.level = 316;
            monster.experience = 400;
            monster.gold = 214;
            monster.kills = 2600;
            monster.stamina = 250;
            monster.spawnY = 20;
            monster.cooldownLimit = 1;
            monster.moveCounter = 1;
            monster.turnCounter = 3;
            monster.evadeCount = 15;
            monster.dropChance = 1;
            monster.score = 3;
            monster.pushCount = 10;
            // Growth runs before hp is set, so a fresh monster starts at its grown maxHp: 2832
            // with two growth steps gives hp 2888.
            scaleMonsterStats(monster);
            monster.isAttacking = false;
            // hp must follow the scaleMonsterStats call; set earlier, it would keep the ungrown
            // value.
            monster.hp = monster.maxHp;
            // accel comes from the shared Game.defaultAccel, so every kind with a case except 91
            // starts with the same value.
            monster.accel = Game.defaultAccel;
            monster.height = 0;
            monster.cornerFlag = 15;
            int[][] offsets = {
                {
                    Game.random(50)
                }, {
                    Game.random(50)
                }
            };
            // hitFlags, animationData and routes get fresh arrays on each call, so monsters never
            // share them.
            monster.hitFlags = (new boolean[] {
                false
            });
            monster.animationData = (new byte[] {
                0
            });
            // routes holds two one-element rows, the first drawn with a per-kind argument (100
            // here) and the second with Game.random(30).
            monster.routes = (new int[][] {
                {
                    Game.random(100)
                }, {
                    Game.random(30)
                }
            });
            // Kinds 4 to 9 use sprite indexes 6 down to 1 in order, with the same 10 by 18 half
            // extents.
            monster.setSprite(Game.sprites[6]);
            monster.halfWidth = 10;
            monster.halfHeight = 18;
            monster.idleAnim = 4;
            break;
        }

        // Kind 5 matches kind 4 except for level 208, experience 300, stamina 200, the route draw
        // of 250 and sprite 5.
        case 5:
        {
            monster.radius = Game.random(8);
            monster.cooldown = 45;
            monster.maxHp = 2832;
            monster.level = 208;
            monster.experience = 300;
            monster.gold = 214;
            monster.kills = 2600;
            monster.stamina = 200;
            monster.spawnY = 20;
            monster.cooldownLimit = 1;
            monster.moveCounter = 1;
            monster.turnCounter = 3;
            monster.evadeCount = 15;
            monster.dropChance = 1;
            monster.score = 3;
            monster.pushCount = 10;
            scaleMonsterStats(monster);
            monster.isAttacking = false;
            monster.hp = monster.maxHp;
            monster.accel = Game.defaultAccel;
            monster.height = 0;
            monster.cornerFlag = 15;
            int[][] offsets = {
                {
                    Game.random(50)
                }, {
                    Game.random(50)
                }
            };
            monster.hitFlags = (new boolean[] {
                false
            });
            monster.animationData = (new byte[] {
                0
            });
            monster.routes = (new int[][] {
                {
                    Game.random(250)
                }, {
                    Game.random(30)
                }
            });
            monster.setSprite(Game.sprites[5]);
            monster.halfWidth = 10;
            monster.halfHeight = 18;
            monster.idleAnim = 4;
            break;
        }

        // Kind 6 lowers level to 104, experience to 200 and stamina to 150, and raises pushCount
        // to 15.
        case 6:
        {
            monster.radius = Game.random(8);
            monster.cooldown = 45;
            monster.maxHp = 2832;
            monster.level = 104;
            monster.experience = 200;
            monster.gold = 214;
            monster.kills = 2600;
            monster.stamina = 150;
            monster.spawnY = 20;
            monster.cooldownLimit = 1;
            monster.moveCounter = 1;
            monster.turnCounter = 3;
            monster.evadeCount = 15;
            monster.dropChance = 1;
            monster.score = 3;
            monster.pushCount = 15;
            scaleMonsterStats(monster);
            monster.isAttacking = false;
            monster.hp = monster.maxHp;
            monster.accel = Game.defaultAccel;
            monster.height = 0;
            monster.cornerFlag = 15;
            int[][] offsets = {
                {
                    Game.random(50)
                }, {
                    Game.random(50)
                }
            };
            monster.hitFlags = (new boolean[] {
                false
            });
            monster.animationData = (new byte[] {
                0
            });
            monster.routes = (new int[][] {
                {
                    Game.random(250)
                }, {
                    Game.random(30)
                }
            });
            monster.setSprite(Game.sprites[4]);
            monster.halfWidth = 10;
            monster.halfHeight = 18;
            monster.idleAnim = 4;
            break;
        }

        // Kinds 7 to 9 halve maxHp to 1416 and use gold 157, kills 2300 and spawnY 15; they differ
        // in radius draw, level and route draw.
        case 7:
        {
            monster.radius = Game.random(6);
            monster.cooldown = 45;
            monster.maxHp = 1416;
            monster.level = 112;
            monster.experience = 100;
            monster.gold = 157;
            monster.kills = 2300;
            monster.stamina = 100;
            monster.spawnY = 15;
            monster.cooldownLimit = 1;
            monster.moveCounter = 1;
            monster.turnCounter = 3;
            monster.evadeCount = 15;
            monster.dropChance = 1;
            monster.score = 3;
            monster.pushCount = 15;
            scaleMonsterStats(monster);
            monster.isAttacking = false;
            monster.hp = monster.maxHp;
            monster.accel = Game.defaultAccel;
            monster.height = 0;
            monster.cornerFlag = 15;
            int[][] offsets = {
                {
                    Game.random(50)
                }, {
                    Game.random(50)
                }
            };
            monster.hitFlags = (new boolean[] {
                false
            });
            monster.animationData = (new byte[] {
                0
            });
            monster.routes = (new int[][] {
                {
                    Game.random(140)
                }, {
                    Game.random(30)
                }
            });
            monster.setSprite(Game.sprites[3]);
            monster.halfWidth = 10;
            monster.halfHeight = 18;
            monster.idleAnim = 4;
            break;
        }

        // Kind 8 draws radius from Game.random(5) and uses level 102 and a route draw of 150.
        case 8:
        {
            monster.radius = Game.random(5);
            monster.cooldown = 45;
            monster.maxHp = 1416;
            monster.level = 102;
            monster.experience = 100;
            monster.gold = 157;
            monster.kills = 2300;
            monster.stamina = 100;
            monster.spawnY = 15;
            monster.cooldownLimit = 1;
            monster.moveCounter = 1;
            monster.turnCounter = 3;
            monster.evadeCount = 15;
            monster.dropChance = 1;
            monster.score = 3;
            monster.pushCount = 15;
            scaleMonsterStats(monster);
            monster.isAttacking = false;
            monster.hp = monster.maxHp;
            monster.accel = Game.defaultAccel;
            monster.height = 0;
            monster.cornerFlag = 15;
            int[][] offsets = {
                {
                    Game.random(50)
                }, {
                    Game.random(50)
                }
            };
            monster.hitFlags = (new boolean[] {
                false
            });
            monster.animationData = (new byte[] {
                0
            });
            monster.routes = (new int[][] {
                {
                    Game.random(150)
                }, {
                    Game.random(30)
                }
            });
            monster.setSprite(Game.sprites[2]);
            monster.halfWidth = 10;
            monster.halfHeight = 18;
            monster.idleAnim = 4;
            break;
        }

        // Kind 9 has the lowest level of the 7-to-9 group, 92, with a route draw of 130 and sprite
        // 1.
        case 9:
        {
            monster.radius = Game.random(6);
            monster.cooldown = 45;
            monster.maxHp = 1416;
            monster.level = 92;
            monster.experience = 100;
            monster.gold = 157;
            monster.kills = 2300;
            monster.stamina = 100;
            monster.spawnY = 15;
            monster.cooldownLimit = 1;
            monster.moveCounter = 1;
            monster.turnCounter = 3;
            monster.evadeCount = 15;
            monster.dropChance = 1;
            monster.score = 3;
            monster.pushCount = 15;
            scaleMonsterStats(monster);
            monster.isAttacking = false;
            monster.hp = monster.maxHp;
            monster.accel = Game.defaultAccel;
            monster.height = 0;
            monster.cornerFlag = 15;
            int[][] offsets = {
                {
                    Game.random(50)
                }, {
                    Game.random(50)
                }
            };
            monster.hitFlags = (new boolean[] {
                false
            });
            monster.animationData = (new byte[] {
                0
            });
            monster.routes = (new int[][] {
                {
                    Game.random(130)
                }, {
                    Game.random(30)
                }
            });
            monster.setSprite(Game.sprites[1]);
            monster.halfWidth = 10;
            monster.halfHeight = 18;
            monster.idleAnim = 4;
            break;
        }

        // Kind 14 has the largest base values among the scaled kinds, maxHp 4832 and level 900,
        // with spawnY 100 and half extents of 12 by 35.
        case 14:
        {
            monster.radius = Game.random(8);
            monster.cooldown = 45;
            monster.maxHp = 4832;
            monster.level = 900;
            monster.experience = 400;
            monster.gold = 250;
            monster.kills = 2600;
            monster.stamina = 250;
            monster.spawnY = 100;
            monster.cooldownLimit = 1;
            monster.moveCounter = 1;
            monster.turnCounter = 3;
            monster.evadeCount = 15;
            monster.dropChance = 1;
            monster.score = 3;
            monster.pushCount = 10;
            scaleMonsterStats(monster);
            monster.isAttacking = false;
            monster.hp = monster.maxHp;
            monster.accel = Game.defaultAccel;
            monster.height = 0;
            monster.cornerFlag = 15;
            int[][] offsets = {
                {
                    Game.random(50)
                }, {
                    Game.random(50)
                }
            };
            monster.hitFlags = (new boolean[] {
                false
            });
            monster.animationData = (new byte[] {
                0
            });
            monster.routes = (new int[][] {
                {
                    Game.random(100)
                }, {
                    Game.random(30)
                }
            });
            monster.setSprite(Game.sprites[7]);
            monster.halfWidth = 12;
            monster.halfHeight = 35;
            monster.idleAnim = 4;
            break;
        }

        // Kind 15 copies kind 6's stats but raises pushCount to 25, draws routes from 160, and
        // uses half height 24.
        case 15:
        {
            monster.radius = Game.random(8);
            monster.cooldown = 45;
            monster.maxHp = 2832;
            monster.level = 104;
            monster.experience = 200;
            monster.gold = 214;
            monster.kills = 2600;
            monster.stamina = 150;
            monster.spawnY = 20;
            monster.cooldownLimit = 1;
            monster.moveCounter = 1;
            monster.turnCounter = 3;
            monster.evadeCount = 15;
            monster.dropChance = 1;
            monster.score = 3;
            monster.pushCount = 25;
            scaleMonsterStats(monster);
            monster.isAttacking = false;
            monster.hp = monster.maxHp;
            monster.accel = Game.defaultAccel;
            monster.height = 0;
            monster.cornerFlag = 15;
            int[][] offsets = {
                {
                    Game.random(50)
                }, {
                    Game.random(50)
                }
            };
            monster.hitFlags = (new boolean[] {
                false
            });
            monster.animationData = (new byte[] {
                0
            });
            monster.routes = (new int[][] {
                {
                    Game.random(160)
                }, {
                    Game.random(30)
                }
            });
            monster.setSprite(Game.sprites[8]);
            monster.halfWidth = 10;
            monster.halfHeight = 24;
            monster.idleAnim = 4;
            break;
        }

        // Kind 16 draws radius from Game.random(4), has pushCount 30 and a route draw of 80, and
        // uses half extents of 12 by 30.
        case 16:
        {
            monster.radius = Game.random(4);
            monster.cooldown = 45;
            monster.maxHp = 2832;
            monster.level = 316;
            monster.experience = 400;
            monster.gold = 214;
            monster.kills = 2600;
            monster.stamina = 250;
            monster.spawnY = 20;
            monster.cooldownLimit = 1;
            monster.moveCounter = 1;
            monster.turnCounter = 3;
            monster.evadeCount = 15;
            monster.dropChance = 1;
            monster.score = 3;
            monster.pushCount = 30;
            scaleMonsterStats(monster);
            monster.isAttacking = false;
            monster.hp = monster.maxHp;
            monster.accel = Game.defaultAccel;
            monster.height = 0;
            monster.cornerFlag = 15;
            int[][] offsets = {
                {
                    Game.random(50)
                }, {
                    Game.random(50)
                }
            };
            monster.hitFlags = (new boolean[] {
                false
            });
            monster.animationData = (new byte[] {
                0
            });
            monster.routes = (new int[][] {
                {
                    Game.random(80)
                }, {
                    Game.random(30)
                }
            });
            monster.setSprite(Game.sprites[9]);
            monster.halfWidth = 12;
            monster.halfHeight = 30;
            monster.idleAnim = 4;
            break;
        }

        // Kind 17 matches kind 5's stats with pushCount 20, a route draw of 120 and half height
        // 28.
        case 17:
        {
            monster.radius = Game.random(8);
            monster.cooldown = 45;
            monster.maxHp = 2832;
            monster.level = 208;
            monster.experience = 300;
            monster.gold = 214;
            monster.kills = 2600;
            monster.stamina = 200;
            monster.spawnY = 20;
            monster.cooldownLimit = 1;
            monster.moveCounter = 1;
            monster.turnCounter = 3;
            monster.evadeCount = 15;
            monster.dropChance = 1;
            monster.score = 3;
            monster.pushCount = 20;
            scaleMonsterStats(monster);
            monster.isAttacking = false;
            monster.hp = monster.maxHp;
            monster.accel = Game.defaultAccel;
            monster.height = 0;
            monster.cornerFlag = 15;
            int[][] offsets = {
                {
                    Game.random(50)
                }, {
                    Game.random(50)
                }
            };
            monster.hitFlags = (new boolean[] {
                false
            });
            monster.animationData = (new byte[] {
                0
            });
            monster.routes = (new int[][] {
                {
                    Game.random(120)
                }, {
                    Game.random(30)
                }
            });
            monster.setSprite(Game.sprites[10]);
            monster.halfWidth = 10;
            monster.halfHeight = 28;
            monster.idleAnim = 4;
            break;
        }

        // Kind 28 sets experience and stamina to 0, so growth leaves them at 0, and it has the
        // lowest evadeCount, 2.
        case 28:
        {
            monster.radius = Game.random(6);
            monster.cooldown = 45;
            monster.maxHp = 1089;
            monster.level = 80;
            monster.experience = 0;
            monster.gold = 121;
            monster.kills = 2000;
            monster.stamina = 0;
            monster.spawnY = 15;
            monster.cooldownLimit = 1;
            monster.moveCounter = 1;
            monster.turnCounter = 3;
            monster.evadeCount = 2;
            monster.dropChance = 1;
            monster.score = 3;
            monster.pushCount = 15;
            scaleMonsterStats(monster);
            monster.isAttacking = false;
            monster.hp = monster.maxHp;
            monster.accel = Game.defaultAccel;
            monster.height = 0;
            monster.cornerFlag = 15;
            int[][] offsets = {
                {
                    Game.random(50)
                }, {
                    Game.random(50)
                }
            };
            monster.hitFlags = (new boolean[] {
                false
            });
            monster.animationData = (new byte[] {
                0
            });
            monster.routes = (new int[][] {
                {
                    Game.random(60)
                }, {
                    Game.random(30)
                }
            });
            monster.setSprite(Game.sprites[0]);
            monster.halfWidth = 10;
            monster.halfHeight = 18;
            monster.idleAnim = 4;
            break;
        }

        // Kind 32 has the smallest base values, maxHp 300 and level 46, but dropChance 20 and
        // score 40, both above every other regular kind.
        case 32:
        {
            monster.radius = Game.random(5);
            monster.cooldown = 45;
            monster.maxHp = 300;
            monster.level = 46;
            monster.experience = 0;
            monster.gold = 50;
            monster.kills = 1000;
            monster.stamina = 0;
            monster.spawnY = 4;
            monster.cooldownLimit = 1;
            monster.moveCounter = 1;
            monster.turnCounter = 3;
            monster.evadeCount = 20;
            monster.dropChance = 20;
            monster.score = 40;
            monster.pushCount = 10;
            scaleMonsterStats(monster);
            monster.isAttacking = false;
            monster.idleAnim = 0;
            monster.hp = monster.maxHp;
            monster.accel = Game.defaultAccel;
            monster.height = 0;
            // cornerFlag 25 here, against 15 in the other kinds that set it.
            monster.cornerFlag = 25;
            int[][] offsets = {
                {
                    Game.random(50)
                }, {
                    Game.random(50)
                }
            };
            monster.hitFlags = (new boolean[] {
                false
            });
            monster.animationData = (new byte[] {
                0
            });
            monster.routes = (new int[][] {
                {
                    Game.random(50)
                }, {
                    Game.random(50)
                }
            });
            monster.setSprite(Game.sprites[17]);
            monster.halfWidth = 12;
            monster.halfHeight = 17;
            monster.idleAnim = 4;
            break;
        }

        // Kind 91 does not call scaleMonsterStats, so its values do not grow with speed.
        case 91:
            monster.level = 1264;
            monster.experience = 500;
            monster.gold = 856;
            monster.kills = 2600;
            monster.stamina = 300;
            monster.spawnY = 100;
            monster.evadeCount = 20;
            monster.dropChance = 11;
            monster.score = 3;
            // These ActorMover fields are static and shared, so initializing another kind 91
            // monster resets them.
            ActorMover.kind91Speed = 7;
            ActorMover.attackPhase = 0;
            // + binds before >>, so this is (mapPixelWidth + 24) / 2: a 240-pixel map gives 132.
            ActorMover.threshold = Game.mapPixelWidth + 24 >> 1;
            monster.isAttacking = true;
            monster.setSprite(Game.sprites[14]);
            monster.maxHp = 49220;
            // Difficulty 4 triples level to 3792 and fixes gold at 9999; maxHp stays 49220 at
            // every difficulty.
            if(Game.difficulty == 4)
            {
                monster.level *= 3;
                monster.gold = 9999;
            }
            // hp is copied after the difficulty adjustment, although that block does not change
            // maxHp.
            monster.hp = monster.maxHp;
            monster.radius = 0;
            monster.height = 0;
            monster.cooldown = 30;
            monster.halfWidth = 2;
            monster.halfHeight = 2;
            // The three counters are set to 127, the same value that buff kinds 2, 4 and 5 force
            // on cooldownLimit in refreshMonsterStats.
            monster.cooldownLimit = 127;
            monster.moveCounter = 127;
            monster.turnCounter = 127;
            // Twelve rows of four shorts. Rows 0 to 7 alternate between a zero pair followed by a
            // repeated value and a value pair followed by zeros; rows 8 to 11 all have the
            // zero-pair shape.
            monster.skillTable = (new short[][] {
                {
                    0, 0, 20, 20
                }, {
                    384, 328, 0, 0
                }, {
                    0, 0, 70, 70
                }, {
                    222, 200, 0, 0
                }, {
                    0, 0, 80, 80
                }, {
                    62, 328, 0, 0
                }, {
                    0, 0, 90, 90
                }, {
                    222, 200, 0, 0
                }, {
                    0, 0, 100, 100
                }, {
                    0, 0, 20, 20
                }, {
                    0, 0, 200, 200
                }, {
                    0, 0, 60, 60
                }
            });
            monster.hitFlags = (new boolean[] {
                false
            });
            monster.idleAnim = 4;
            break;

        // Kind 99 uses Game.playerSheet and takes its stats from refreshMonsterStats, so it
        // reflects the base values, equipment and buffs rather than fixed numbers.
        case 99:
            monster.faction = 2;
            monster.isAttacking = false;
            monster.setSprite(Game.playerSheet);
            // The state is set before the stats, so refreshMonsterStats runs on a monster already
            // in state 1.
            monster.setState((byte)1);
            monster.radius = Game.random(8);
            monster.accel = Game.defaultAccel;
            monster.energy = 18; // jump speed: -18 px per frame at take-off (a double jump adds 5)
            monster.height = 0;
            monster.cooldown = 30;
            // refreshMonsterStats must run first because hp and attackPower are copied from the
            // maxHp and defense it produces. With the defaults and no buffs, that gives 1217 hp
            // and 593 attackPower.
            refreshMonsterStats(monster);
            monster.hp = monster.maxHp;
            // attackPower starts equal to its cap, since refreshMonsterStats clamps it to defense.
            monster.attackPower = monster.defense;
            monster.halfWidth = 10;
            monster.halfHeight = 21;
            // Thirteen rows of different lengths, from two to eight entries; each call builds a
            // new array.
            monster.hitboxes = (new byte[][] {
                {
                    0, 5, 6, 11
                }, {
                    4, 15
                }, {
                    3, 7
                }, {
                    2, 6
                }, {
                    3, 7
                }, {
                    6, 15, 17, 20, 25, 34, 35
                }, {
                    5, 11, 12, 15, 21, 29, 30
                }, {
                    3, 7, 13, 14, 17, 23, 33, 34
                }, {
                    3, 8, 11, 18, 23
                }, {
                    4, 5, 23, 11, 17
                }, {
                    25, 4, 18
                }, {
                    8, 16, 23
                }, {
                    6, 16, 5, 6
                }
            });
            // Kind 99 is the only case that sets spawnIndex and spawnCount.
            monster.spawnIndex = 1;
            monster.spawnCount = 9;
            monster.cornerFlag = 15;
            break;
        }
    }

    /**
     * Base values that refreshMonsterStats adds to the equipment's luck, agility, vitality and
     * strength.
     */
    public static int baseLuck = 1000;
    /**
     * With the default 9 and nothing equipped, totalAgility is 10, which adds 25 to kills and 38
     * to stamina.
     */
    public static int baseAgility = 9;
    /**
     * With the default 15, totalVitality is 16, giving maxHp 1217, defense 593 and a vitality
     * share of 2 in gold.
     */
    public static int baseVitality = 15;
    /**
     * With the default 39, totalStrength is 40, giving level 121 with no weapon, range 81 and a
     * strength share of 13 in experience.
     */
    public static int baseStrength = 39;
    /**
     * refreshMonsterStats copies heroLevel into monster.speed on every refresh.
     */
    public static int heroLevel = 1;
    public static int expPerLevel = 100;
    public static int crystals = 500;
    /**
     * A static total separate from the per-monster gold that refreshMonsterStats computes.
     */
    public static int gold = 10000;
    /**
     * A static total separate from the per-monster experience that refreshMonsterStats computes.
     */
    public static int experience = 0;
    /**
     * 184 entries, indexes 0 to 183; 183 is also the largest id that setupItem has a case for.
     */
    public static boolean itemKnown[];

    /**
     * The array is allocated when the class is initialized, and Java fills a new boolean array
     * with false.
     */
    static 
    {
        itemKnown = new boolean[184];
    }
}
