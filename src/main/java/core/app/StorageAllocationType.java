/*
 * Names the four storage allocation modes an App can use, combining fixed or flexible storage per
 * server with deployment on all edge servers or only a subset. Each constant overrides toString to
 * return a readable label instead of its constant name.
 */
package core.app;

public enum StorageAllocationType
{
    FLEXIBLE_AND_FULLY_DISTRIBUTED
            {
                @Override
                public String toString()
                {
                    return "Flexible and fully distributed";
                }
            },
    FLEXIBLE_AND_PARTIALLY_DISTRIBUTED
            {
                @Override
                public String toString()
                {
                    return "Flexible but partially distributed (only in a subset of servers)";
                }
            },
    FIXED_AND_FULLY_DISTRIBUTED
            {
                @Override
                public String toString()
                {
                    return "Fixed amount per server and fully distributed";
                }
            },
    FIXED_AND_PARTIALLY_DISTRIBUTED
            {
                @Override
                public String toString()
                {
                    return "Fixed amount but partially distributed (only in a subset of servers)";
                }
            }
}
